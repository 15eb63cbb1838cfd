/*
 * Builds an AlertDialog around one EditText prefilled with the given value. Pressing the positive
 * button reads the text and passes it to the OnDataSetListener; the negative button has no
 * listener and only closes the dialog.
 */
package brilelio.fishfinder.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilelio.fishfinder.R;

public class EditDialog extends AlertDialog 
	implements DialogInterface.OnClickListener
{   
	  private EditText edit; 
	  private LinearLayout layout;
	  private String text = "";        
	  private OnDataSetListener mCallback;

	  public interface OnDataSetListener
	  {       
	    void onDataSet(String data);      
	  } 
	  
	  public EditDialog(Context context, String title, String value, OnDataSetListener callback)
	  {         
	    super(context);          
	    mCallback = callback;  
	    TextView tView = new TextView(context);
	    tView.setText("hint");    
	    
	    edit = new EditText(context); 
	    edit.setText(value);       
	    edit.setPadding(30, 0, 0, 0);
	    
	    layout = new LinearLayout(context);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(200, 50);
	    layoutParam.leftMargin = 30;
	    layout.addView(edit, layoutParam);              
	    setView(layout);         
	    setTitle(title);            
	    setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.btn_save), this);          
	    // The cast picks the OnClickListener overload of setButton, since a bare null would match
	    // more than one signature.
	    setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.btn_cancel), (DialogInterface.OnClickListener)null);       
	 }

	  /**
	   * Only the positive button is wired to this listener, so which is not checked; a null
	   * callback means the text is read but not passed anywhere.
	   */
	  public void onClick(DialogInterface dialog, int which)
	  {         
	    text = edit.getText().toString();
	    if (mCallback != null)
	    {
	      mCallback.onDataSet(text);
	    }
	  }   
}
