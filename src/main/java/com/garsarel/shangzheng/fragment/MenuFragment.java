/*
 * Builds the side menu: two selectable entries, links to the message and profile screens, and the
 * user's avatar, phone and nickname. onCreateView reads the selected index from the host activity
 * and prepares the two marker drawables, then initView looks up the views, wires the listeners and
 * paints the current selection. A click on an entry repaints the entries, then asks the host to
 * switch its pager and toggle the menu. initData and the reminder methods are public and fill in
 * or change views that exist only after onCreateView has run.
 */
package com.garsarel.shangzheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garsarel.shangzheng.HomeActivity;
import com.garsarel.shangzheng.MessageActivity;
import com.garsarel.shangzheng.MyApplication;
import com.garsarel.shangzheng.MyselfActivity;
import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;
import com.garsarel.shangzheng.utils.SharePreferenceUtil;
import com.garsarel.shangzheng.view.RoundImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Index order matters: btn1 is added first (index 0) and btn3 second (index 1), matching the
     * indexes onClick computes and switchItemColor loops over.
     */
    private List<TextView> mItems = new ArrayList<TextView>();
    private HomeActivity mActivity;
    private Drawable selectedLeft;
    private Drawable noSelectedLeft;
    /**
     * Read from the host once per view creation and used only for the first highlight.
     */
    private int selectedMenuItem;
    private View view;
    private TextView tvInterview;
    private TextView tvTest;
    private ImageView messageReminding;
    private RoundImageView userPhoto;
    private TextView phone;
    private TextView nickName;
    private static final String TAG = MenuFragment.class.getSimpleName();

    public MenuFragment() {
    }

    /**
     * mActivity comes from this constructor, or from onAttach when the system recreates the
     * fragment. Every handler and the drawable loading below use it rather than getActivity().
     */
    public MenuFragment(HomeActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the activity given to the constructor; otherwise takes the context, and the cast
        // throws if the host is not a HomeActivity.
        if (mActivity == null) {
            mActivity = (HomeActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.menu_left, null);
        // mActivity must already be set, either by the constructor or by onAttach, which runs
        // before this.
        selectedMenuItem = this.mActivity.getItem();
        selectedLeft = mActivity.getResources().getDrawable(R.drawable.shape_read_small);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each marker gets
        // its intrinsic minimum size here.
        selectedLeft.setBounds(0, 0, selectedLeft.getMinimumWidth(), selectedLeft.getMinimumHeight());
        noSelectedLeft = mActivity.getResources().getDrawable(R.drawable.shape_gray_small);
        noSelectedLeft.setBounds(0, 0, noSelectedLeft.getMinimumWidth(), noSelectedLeft.getMinimumHeight());

        initView();
        return view;

    }

    private void initView() {
        tvTest = (TextView) view.findViewById(R.id.btn1);
        messageReminding = (ImageView) view.findViewById(R.id.message_reminding);
        userPhoto = (RoundImageView) view.findViewById(R.id.user_photo);
        phone = (TextView) view.findViewById(R.id.phone);
        nickName = (TextView) view.findViewById(R.id.nick_name);
        mItems.add(tvTest);
        tvTest.setOnClickListener(this);

        tvInterview = (TextView) view.findViewById(R.id.btn3);
        mItems.add(tvInterview);
        tvInterview.setOnClickListener(this);

        view.findViewById(R.id.message).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MessageActivity.class);
                mActivity.startActivity(intent);
            }
        });

        view.findViewById(R.id.photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyselfActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.user).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MyselfActivity.class);
                startActivity(intent);
            }
        });
        // Runs after both entries are in mItems; earlier, the loop would paint nothing.
        switchItemColor(selectedMenuItem);
    }


    /**
     * The null checks on the views let this run before the view exists without touching them.
     */
    public void initData() {
        System.out.println("MenuFragment.initData");

        SharePreferenceUtil sp = MyApplication.getInstance().getSpUtil();
        Uri photoUri = MyApplication.getInstance().getUserPhotoUri();
        // Trimmed before the empty check, so a URL of only spaces falls through to the default
        // avatar.
        String photoUrl = sp.getPhoto();
        if (photoUrl != null) {
            photoUrl = photoUrl.trim();
        }
        if (userPhoto != null) {
            if (!TextUtils.isEmpty(photoUrl)) {
                // Picasso loads asynchronously, shows the avatar while loading and on failure, and
                // crops to a 44dp square.
                Picasso.with(mActivity).load(photoUrl)
                    .placeholder(R.drawable.avatar)
                    .centerCrop()
                    .resize(DensityUtil.dip2px(44f), DensityUtil.dip2px(44f))
                    .error(R.drawable.avatar)
                    .into(userPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.avatar);
            }
        }

        // This comes after the URL branch, so a decoded local picture replaces the remote or
        // default avatar set just above; the remote load still under way is cancelled, or it
        // would come later and cover the local picture.
        if (photoUri != null && userPhoto != null) {
            Picasso.with(mActivity).cancelRequest(userPhoto);
            // Decodes on the calling thread; a null result means the read failed and the default
            // avatar is shown.
            Bitmap bit = getBitmapFromUri(photoUri);
            if (bit != null) {
                userPhoto.setImageBitmap(bit);
            } else {
                userPhoto.setImageResource(R.drawable.avatar);
            }
        }
        String userPhone = sp.getPhone();
        // A missing phone leaves whatever text the view already had.
        if (userPhone != null && phone != null) {
            phone.setText(userPhone);
        }
        String userNickName = sp.getNickName();
        if (userNickName != null && nickName != null) {
            userNickName = userNickName.trim();
            // A blank nickname becomes a fixed prefix followed by the user id, so user id 7 shows
            // the prefix with 7 appended.
            if (TextUtils.isEmpty(userNickName)) {
                userNickName = "用户1000"+sp.getUserId();
            }
            nickName.setText(userNickName);
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn1 and btn3 are registered with this listener, so the default of 0 is only a
        // fallback.
        int currentIndex = 0;
        switch (v.getId()) {
            case R.id.btn1:
                currentIndex = 0;
                break;
            case R.id.btn3:
                currentIndex = 1;
                break;
        }
        // Repaint first, then switch the page, then toggle the menu, as the host receives them.
        switchItemColor(currentIndex);
        mActivity.switchPager(currentIndex);
        mActivity.switchMenu();
    }

    private void setSelectedColor(TextView tv) {
        tv.setCompoundDrawables(selectedLeft, null, null, null);
        // getResources() needs the fragment to be attached, which holds while its views receive
        // clicks.
        tv.setTextColor(getResources().getColor(R.color.text_menu_selected_item));
    }

    private void setNoSelectedColor(TextView tv) {
        tv.setCompoundDrawables(noSelectedLeft, null, null, null);
        tv.setTextColor(getResources().getColor(R.color.text_menu_no_selected_item));
    }

    private void switchItemColor(int currentIndex) {
        // Exactly one entry is highlighted when currentIndex is 0 or 1; any other value leaves
        // every entry unselected.
        for (int i = 0; i < mItems.size(); i++) {
            if (currentIndex == i) {
                setSelectedColor(mItems.get(i));
            } else {
                setNoSelectedColor(mItems.get(i));
            }
        }
    }

    public void messageRemindingGone() {
        if (messageReminding != null) {
            messageReminding.setVisibility(View.GONE);
        }
    }

    public void messageRemindingVisible() {
        if (messageReminding != null) {
            messageReminding.setVisibility(View.VISIBLE);
        }
    }

    public Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            // On IOException the trace is printed and null is returned.
            bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

}
