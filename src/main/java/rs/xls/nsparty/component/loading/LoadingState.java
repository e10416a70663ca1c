package rs.xls.nsparty.component.loading;

/**
 * State of the loading
 */
public enum LoadingState {
	/**
	 * HIDDEN and SUCCESS show host content; all other states hide it.
	 */
	HIDDEN, LOADING, NETWORK_FAILURE, DATA_FAILURE, SUCCESS, NO_ENTRIES
}
