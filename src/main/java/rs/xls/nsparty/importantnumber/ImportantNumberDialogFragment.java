/*
 * Builds a dialog for one important-number entry, chosen by the group and child positions passed
 * in the arguments bundle. The dialog title is the entry's name. The address or description view
 * is hidden when that field is null. Each phone number gets a button that opens the dialer with
 * that number.
 */
package rs.xls.nsparty.importantnumber;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import rs.xls.nsparty.AppModel;
import rs.xls.nsparty.R;

@SuppressLint("NewApi")
public class ImportantNumberDialogFragment  extends DialogFragment {
	/**
	 * Argument keys; both should be set, since getInt returns 0 for a missing key and would select
	 * the first group or child.
	 */
	public static String GROUP_POSITION = "rs.xls.nsparty.group_index";
	public static String CHILD_POSITION = "rs.xls.nsparty.child_index";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstance){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View v = inflater.inflate(R.layout.important_number_dialog, null);
		Bundle args = getArguments();
		
		final ImportantNumberItem item;
		item = AppModel.getImportantNumber(args.getInt(GROUP_POSITION), args.getInt(CHILD_POSITION));
			
		if (item == null){
			return null;
		}
		else{
			TextView addressView = (TextView) v.findViewById(R.id.addressView);
			// The null checks let this code run with a layout that lacks any of these views.
			if (addressView != null){
				if (item.street == null){
					addressView.setVisibility(View.GONE);
				}
				else{
					addressView.setText(item.street);
					addressView.setVisibility(View.VISIBLE);
				}
			}
			
			TextView descriptionView = (TextView) v.findViewById(R.id.descriptionView);
			if (descriptionView != null){
				if (item.description == null){
					descriptionView.setVisibility(View.GONE);
				}
				else{
					descriptionView.setText(item.description);
					descriptionView.setVisibility(View.VISIBLE);
				}
			}
			
			LinearLayout contactList = (LinearLayout) v.findViewById(R.id.contactList);
			if (contactList != null){
				View buttonLayout;
				
				Button button;
				
				// An item from ImportantNumberItem.createFromJSON always has a non-null phones
				// list, so an entry without "phones" simply gets no buttons.
				for (String phone : item.phones) {
					buttonLayout = inflater.inflate(R.layout.important_number_dialog_button, null); 
					button = (Button)buttonLayout.findViewById(R.id.button);
					// The number is stored on the button's tag so the click handler reads it back
					// from the clicked view.
					button.setTag(phone);
					button.setText(phone);
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Object tag = v.getTag();
							String string = "tel:" + tag;
	
							// ACTION_DIAL opens the dialer with the "tel:" number filled in but
							// does not place the call.
							Intent intent = new Intent(Intent.ACTION_DIAL);
				    		intent.setData(Uri.parse(string));
				    		startActivity(intent);
						}
					});
					contactList.addView(buttonLayout);
				}
			}
			
			// The close button has an empty handler; AlertDialog dismisses itself after a button
			// click.
			builder.setView(v).setPositiveButton(R.string.in_dialog_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setTitle(item.name);
			
			return builder.create();
		}
	}
	
	
}
