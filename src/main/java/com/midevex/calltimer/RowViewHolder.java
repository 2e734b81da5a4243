/*
 * Keeps the views of one list row (a picture, two text views and a checkbox) so they can be read
 * back through getters instead of being looked up again.
 */
package com.midevex.calltimer;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class RowViewHolder 
{
	  private TextView textView,textView1;
	  private ImageView image;
	  private CheckBox checkBox;
	  public RowViewHolder(ImageView img, TextView tV, TextView tV1, CheckBox chk)
	  {
	    this.image = img;
	    this.checkBox = chk;
	    this.textView = tV;
	    this.textView1 = tV1;
	  }
	  /**
	   * Leaves all four views null, so every getter returns null for a holder built this way.
	   */
	  public RowViewHolder()
	  {
		  
	  }
	  
	  public CheckBox getCheckBox()
	  {
	    return checkBox;
	  }

	  public ImageView getImage()
	  {
	    return image;
	  }

	  public TextView getTextView()
	  {
	    return textView;
	  }
	  public TextView getTextView1()
	  {
	    return textView1;
	  }
	}
