package com.belvonor.FaX;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The view a fax page is shown in. It keeps the bitmap last set, so the viewer can release it,
 * and the number of the page it shows.
 */
public class TouchImageView extends ImageView
{
	public int nPage;
	private Bitmap m_bitmap;

	public TouchImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		m_bitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	public Bitmap getImageBitmap()
	{
		return m_bitmap;
	}
}
