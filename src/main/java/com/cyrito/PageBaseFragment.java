/*
 * Abstract fragment base requiring initInfo, loadImg and setYidian hooks from each page.
 */
package com.cyrito;

import android.support.v4.app.Fragment;

public abstract class PageBaseFragment extends Fragment {
	
	public int dId = 0;
	
	public abstract void initInfo();
	public abstract void loadImg();
	public abstract void setYidian();

}
