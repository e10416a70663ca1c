package rs.xls.nsparty.component.loading;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import rs.xls.nsparty.R;

/**
 * Fragment that displays loading feedback
 */
public class Loading extends Fragment {

	/**
	 * Used for notifying host when it should hide its content
	 */
	public interface OnLoadingStateChangedListener {
		public void onHostVisibilityChange(int visibility);
	}
	
	/**
	 * Text view component for loading messages
	 */
	private TextView networkMessage;
	
	/**
	 * Progress indication view component
	 */
	private ProgressBar networkProgress;

	/**
	 * Null when the host activity does not implement the listener, so every notification checks it
	 * first.
	 */
	private OnLoadingStateChangedListener hostListener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host opts in by implementing the interface; no other registration path exists.
		if (activity instanceof OnLoadingStateChangedListener)
			hostListener = (OnLoadingStateChangedListener)activity;
		else
			hostListener = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that no state change after detaching calls into the old activity.
		hostListener = null;
	}

	/**
	 * Set the loading state (shows one of listed messages and/or progress bar)
	 * @param state Desired state to show progress indicator or message
	 */
	public void setState(LoadingState state) {
		setState(state, 0);
	}
	
	/**
	 * Set the loading state (shows one of listed messages and/or progress bar)
	 * @param state Desired state to show progress indicator or message
	 * @param idText For LoadingState.DATA_FAILURE and LoadingState.NETWORK_FAILURE it is overriding message;
	 *        for LoadingState.NO_ENTRIES it is no-entries text;
	 *        for LoadingState.LOADING it is loading text
	 */
	public void setState(LoadingState state, int idText) {
		// Must only run after onCreateView has assigned both views. HIDDEN and SUCCESS tell the
		// host to show its content; every other state hides it. An idText of 0 selects the default
		// message, except for NO_ENTRIES.
		switch (state) {
			case HIDDEN:
				networkProgress.setVisibility(View.INVISIBLE);
				networkMessage.setVisibility(View.INVISIBLE);
				if (hostListener != null)
					hostListener.onHostVisibilityChange(View.VISIBLE);
				break;
			case LOADING:
				networkProgress.setVisibility(View.VISIBLE);
				networkMessage.setText((idText == 0) ? R.string.network_fetch : idText);
				networkMessage.setVisibility(View.VISIBLE);
				if (hostListener != null)
					hostListener.onHostVisibilityChange(View.INVISIBLE);
				break;
			case NETWORK_FAILURE:
				networkProgress.setVisibility(View.INVISIBLE);
				networkMessage.setText((idText == 0) ? R.string.network_not_connected : idText);
				networkMessage.setVisibility(View.VISIBLE);
				if (hostListener != null)
					hostListener.onHostVisibilityChange(View.INVISIBLE);
				break;
			case DATA_FAILURE:
				networkProgress.setVisibility(View.INVISIBLE);
				networkMessage.setText((idText == 0) ? R.string.network_or_data_error : idText);
				networkMessage.setVisibility(View.VISIBLE);
				if (hostListener != null)
					hostListener.onHostVisibilityChange(View.INVISIBLE);
				break;
			case SUCCESS:
				networkProgress.setVisibility(View.INVISIBLE);
				networkMessage.setVisibility(View.INVISIBLE);
				if (hostListener != null)
					hostListener.onHostVisibilityChange(View.VISIBLE);
				break;
			case NO_ENTRIES:
				// NO_ENTRIES has no default text, so callers must pass a nonzero idText.
				networkProgress.setVisibility(View.INVISIBLE);
				networkMessage.setVisibility(View.VISIBLE);
				networkMessage.setText(idText);
				if (hostListener != null)
					hostListener.onHostVisibilityChange(View.INVISIBLE);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
	    View view = inflater.inflate(R.layout.loading_fragment, container, false);
	    networkMessage = (TextView)view.findViewById(R.id.networkMessage);
	    networkProgress = (ProgressBar)view.findViewById(R.id.networkProgress);
	    // Runs after both views are found, since setState dereferences them, and tells the host to
	    // show its content.
	    setState(LoadingState.HIDDEN);
		return view;
	}
}
