/*
 * Shows one welcome page built from a PageInfo: a title, a description and an image resource.
 * newInstance stores the PageInfo in the arguments Bundle, onCreate reads it back, and
 * onCreateView fills the three views from it.
 */
package layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalbeto.android.howtosrilanka.R;
import com.jalbeto.android.howtosrilanka.domainEntity.data.welcome.PageInfo;

public class WelcomeFragment extends Fragment {

    /**
     * Stays null when the fragment has no arguments, and onCreateView then returns the bare
     * layout.
     */
    public PageInfo selectedPageInfo;
    private static final String PageInfoKey = "PageInfo";

    public static WelcomeFragment newInstance(PageInfo pageInfo) {
        Bundle args = new Bundle();
        // PageInfo must be Serializable to go through putSerializable; onCreate reads it back
        // under the same key.
        args.putSerializable(PageInfoKey, pageInfo);

        WelcomeFragment welcomeFragment = new WelcomeFragment();
        welcomeFragment.setArguments(args);

        return welcomeFragment;
    }

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Get selected page info
            selectedPageInfo = (PageInfo) getArguments().getSerializable(PageInfoKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onStart();

        View parentView = inflater.inflate(R.layout.fragment_welcome, container, false);

        if(selectedPageInfo == null)
        {
            return parentView;
        }

        TextView title = parentView.findViewById(R.id.welcomePageTitleTextView);
        TextView description = parentView.findViewById(R.id.welcomePageDescriptionTextView);
        ImageView image = parentView.findViewById(R.id.welcomePageImageView);

        String pageTitle = selectedPageInfo.getTitle();
        String pageDescription = selectedPageInfo.getDescription();
        // getImage yields a drawable resource id, which is passed straight to setImageResource.
        int imageResourceId = selectedPageInfo.getImage();

        title.setText(pageTitle);
        description.setText(pageDescription);
        image.setImageResource(imageResourceId);

        return parentView;
    }
}
