/*
 * Holds a GridView that setGallery fills with one image cell for each gallery picture, loaded from
 * the picture's grid URL by the shared ImageLoader.
 */
package rs.xls.nsparty.gallery;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import rs.xls.nsparty.R;
import rs.xls.nsparty.gallery.model.Gallery;

/**
 * A grid of a gallery's pictures, filled by setGallery.
 */
public class GalleryOverviewFragment extends Fragment {

	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gallery_fragment_overview, container, false);
		gridView = (GridView) view.findViewById(R.id.gridView);
		return view;
	}

	/**
	 * Must be called after onCreateView has set gridView; each call installs a new adapter over
	 * the given gallery.
	 */
	public void setGallery(final Gallery gallery) {
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return gallery.items.size();
			}

			@Override
			public Object getItem(int position) {
				return gallery.items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflation goes through the host activity, so the fragment must be attached
					// when cells are drawn.
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
				}
				// The cell layout's root is the ImageView itself, hence the cast of the whole
				// cell.
				ImageLoader.getInstance().displayImage(gallery.items.get(position).gridURL, (ImageView) convertView);
				return convertView;
			}
		});
	}
}
