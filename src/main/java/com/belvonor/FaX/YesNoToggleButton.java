package com.belvonor.FaX;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

/**
 * Yes/no widget of the settings screen, bound to a ToggleButton of the layout.
 */
public class YesNoToggleButton
{
	private ToggleButton m_button;
	private boolean m_bChecked;

	public void create(Activity activity, int nViewId, boolean bChecked)
	{
		m_button = (ToggleButton) activity.findViewById(nViewId);
		m_bChecked = bChecked;
		m_button.setChecked(bChecked);
	}

	public void onClick(View v)
	{
		m_bChecked = !m_bChecked;
		m_button.setChecked(m_bChecked);
	}

	public boolean isChecked()
	{
		return m_bChecked;
	}
}
