/*
 * Pairs a text label with a SeekView inflated from the switcher layout. It is not a view itself,
 * so callers add getView() to their own layout. Selection changes reported by the SeekView go to
 * native code as a menu option and then to an optional listener. checkMaxMin is an empty hook, run
 * after new data and on clicks, for subclasses to fill.
 */
package brilelio.fishfinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import brilelio.fishfinder.config.JNICall;

public class SonarSeekView implements View.OnClickListener,
        SeekView.OnSelectedItemChangedListener {

    protected Context mContext;
    protected SeekView mSeekView;
    protected TextView mSwitcherName;
    protected View mRootView;

    protected Object mSeekData;

    protected OnSeekChangedListener mSelectedChangedListener;

    /**
     * Defaults to 0, which is below 100. Set it with setOptionsId before the user moves the
     * selection, or the change goes to native code as option 0.
     */
    protected int mOptionsId;

    public SonarSeekView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View root = inflater.inflate(R.layout.switcher, null);

        mSwitcherName = (TextView) root.findViewById(R.id.switcher_name);
        mSeekView = (SeekView) root.findViewById(R.id.switch_view);
        mSeekView.setOnItemChangeListener(this);
        mRootView = root;
    }

    public void setSwitcherLable(int resId) {
        mSwitcherName.setText(resId);
    }

    public void setSwitcherLable(String label) {
        mSwitcherName.setText(label);
    }

    public void setOptionsId(int id) {
        mOptionsId = id;
    }

    public void enableSeek(boolean enable) {
        if (mSeekView == null)
            return;
        mSeekView.setEnabled(enable);
    }

    public View getView() {
        return mRootView;
    }

    public void setSeekData(Object data, int position) {
        mSeekData = data;
        mSeekView.setSeekData(data, position);

        // Runs after the SeekView already holds the new data and position.
        checkMaxMin();
    }

    public void setSelecton(int position) {
        mSeekView.setSelection(position);
    }

    public void setOnSelectedItemChangedListener(OnSeekChangedListener listener){
        mSelectedChangedListener = listener;
    }

    @Override
    public void onClick(View v) {
        checkMaxMin();
    }

    @Override
    public void onSelectedItemChanged(int position) {
        // ids of 100 and above are not sent to the native menu
        if (mOptionsId < 100) {
            // For example, option 7 at position 2 calls NDKMenuOption(FF788_MenuOptionSetOption,
            // 7, 2) and then the listener with (7, 2), while option 105 reaches only the listener.
            JNICall.NDKMenuOption(SonarMenu.FF788_MenuOptionSetOption, mOptionsId, position);
        }
        if(mSelectedChangedListener != null){
            mSelectedChangedListener.onSeekChanged(mOptionsId, position);
        }
    }

    protected void checkMaxMin() {

    }

    interface OnSeekChangedListener{
        void onSeekChanged(int optionsId, int position);
    }
}
