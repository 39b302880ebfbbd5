package izm.com.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of MainActivity's ViewPager.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The activity the page is attached to.
     */
    protected Context mContext;
    /**
     * The page's view, inflated once and returned again when the view is recreated.
     */
    protected View rootView;
    protected String mTextviewContent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            onFragmentVisibleChange(isVisibleToUser);
        }
    }

    /**
     * Called when the page becomes visible to the user, or stops being visible.
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
