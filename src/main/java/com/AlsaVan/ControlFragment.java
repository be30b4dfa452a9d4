/*
 * Supplies the 360 viewer's control bar from the alsavan_fragment_control layout and keeps the GL
 * view fragment it was built with.
 */
package com.AlsaVan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hin.wellcam720.R;

/**
 * The viewer's control bar.
 */
public class ControlFragment extends Fragment {
	private GLViewFragment glFragment = null;

	public ControlFragment(GLViewFragment glFrag) {
		glFragment = glFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.alsavan_fragment_control, container, false);
	}
}
