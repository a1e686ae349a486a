/*
 * Tabbed home screen: a RadioGroup picks which of three fragments (search, art, user) is shown in
 * R.id.frame, and the two image buttons swap according to the tab and the saved user's auth
 * status. Each tab change first hides every tagged fragment in its own transaction, then shows the
 * chosen one, or adds it the first time. The fragment objects are created once in onCreate and
 * reused, and the start tab comes from the init_position extra. ShowBarBean events toggle the bar,
 * this screen posts ToH5AddPager events with codes 1 and 2, and activity results are passed to all
 * fragments and the share SDK.
 */
package com.brameria.certificationsystem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brameria.certificationsystem.MyApplication;
import com.brameria.certificationsystem.R;
import com.brameria.certificationsystem.base.BaseActivity;
import com.brameria.certificationsystem.bean.ShowBarBean;
import com.brameria.certificationsystem.bean.ToH5AddPager;
import com.brameria.certificationsystem.manage.AppActivityManager;
import com.brameria.certificationsystem.ui.fragment.ArtFragment;
import com.brameria.certificationsystem.ui.fragment.SearchFragment;
import com.brameria.certificationsystem.ui.fragment.UserFragment;
import com.brameria.certificationsystem.utils.SpUtil;
import com.brameria.certificationsystem.widget.BottomBarLayout;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Main2Activity extends BaseActivity {

    private RadioButton rb_search;
    private RadioGroup radioGroup;
    private RadioButton rb_artist;
    private RadioButton rb_personage;
    /**
     * The tags are the fragment class names; findFragmentByTag with them is how the code tells
     * whether a fragment was already added.
     */
    private String TAG_SEARCH = SearchFragment.class.getSimpleName();
    private String TAG_ART = ArtFragment.class.getSimpleName();
    private String TAG_USER = UserFragment.class.getSimpleName();
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SearchFragment searchFragment;
    private ArtFragment artFragment;
    private UserFragment userFragment;
    private BottomBarLayout mBottomBar;
    private long exitTime;
    /**
     * Stays 0 when the intent has no extras or no init_position key, which selects the search tab.
     */
    private int init_position;
    private ImageView img_addPage;
    private ImageView img_addPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Registered here and unregistered in onDestroy, so showBar receives ShowBarBean events
        // only while the activity lives.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Hides any fragments the manager already holds under the three tags, such as ones
        // restored after the activity was recreated, before new instances are built.
        hideFragment(fragmentManager);
        searchFragment = new SearchFragment();
        artFragment = new ArtFragment();
        userFragment = new UserFragment();
        if (getIntent().getExtras() != null) {
            init_position = getIntent().getExtras().getInt("init_position");
        }
        // Checking a radio button here fires the listener installed in upView, and that listener
        // does the actual show or add.
        initFirstFragment(fragmentTransaction, init_position);
        /**
         * 添加图片
         */
        img_addPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ToH5AddPager(2));
            }
        });
    }

    /**
     * Only 0, 1 and 2 pick a tab; any other value checks nothing, so no fragment appears until the
     * user taps a tab. The fragment is shown by the OnCheckedChangeListener that setChecked
     * triggers, so initRadioGroup must have run first.
     */
    public void initFirstFragment(FragmentTransaction fragmentTransaction, int init_position) {
        if (init_position == 0) {
            rb_search.setChecked(true);
        } else if (init_position == 1) {
            rb_artist.setChecked(true);
        } else if (init_position == 2) {
            rb_personage.setChecked(true);
        }
    }

    @Override
    protected void upView() {
        img_addPicture = findViewById(R.id.img_art);
        img_addPage = findViewById(R.id.img_add);
        radioGroup = findViewById(R.id.radiogroup);
        rb_search = findViewById(R.id.rb_search);
        rb_artist = findViewById(R.id.rb_artist);
        rb_personage = findViewById(R.id.rb_personage);
        initRadioGroup();
    }

    private void initRadioGroup() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One transaction per tab change. hideFragment commits its own hide transaction
                // before this one shows or adds the chosen fragment.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                switch (checkedId) {
                    case R.id.rb_search:
                        rb_artist.setText("艺术家");
                        hideFragment(fragmentManager);
                        // A fragment found under the tag was added before and is just shown;
                        // otherwise the instance built in onCreate is added under that tag.
                        if (fragmentManager.findFragmentByTag(TAG_SEARCH) != null) {
                            transaction.show(fragmentManager.findFragmentByTag(TAG_SEARCH));
                        } else {
                            transaction.add(R.id.frame, searchFragment, TAG_SEARCH);
                        }
                        // The search and user tabs reset the artist label, show the picture button
                        // and hide the add-page button, whatever the auth status.
                        img_addPicture.setVisibility(View.VISIBLE);
                        img_addPage.setVisibility(View.GONE);
                        break;
                    case R.id.rb_artist:
                        // Entering the artist tab posts ToH5AddPager with code 1 for a logged-in
                        // user whose auth status is not 2; status 2, or no login, posts nothing.
                        SpUtil instance = SpUtil.getInstance(MyApplication.getMyApplicationContext());
                        if (instance.getLoginStatus()) {
                            if (instance.getUserInfo().getInfo().getUserinfo().getAuthStatus() != 2) {
                                EventBus.getDefault().post(new ToH5AddPager(1));
                            }
                        }
                        hideFragment(fragmentManager);
                        if (fragmentManager.findFragmentByTag(TAG_ART) != null) {
                            transaction.show(fragmentManager.findFragmentByTag(TAG_ART));
                        } else {
                            transaction.add(R.id.frame, artFragment, TAG_ART);
                        }
                        // Runs after the tab is checked, so setAuthStatus sees rb_artist as
                        // checked and, for status 2, switches the label and swaps the two image
                        // buttons.
                        setAuthStatus();
                        break;
                    case R.id.rb_personage:
                        rb_artist.setText("艺术家");
                        hideFragment(fragmentManager);
                        if (fragmentManager.findFragmentByTag(TAG_USER) != null) {
                            transaction.show(fragmentManager.findFragmentByTag(TAG_USER));
                        } else {
                            transaction.add(R.id.frame, userFragment, TAG_USER);
                        }
                        img_addPicture.setVisibility(View.VISIBLE);
                        img_addPage.setVisibility(View.GONE);

                        break;
                }
                transaction.commit();
            }
        });

    }

    /**
     * Acts only when logged in. Auth status 2 with the artist tab checked shows the add-page
     * button and the alternate label. Any other case, such as status 2 while the search tab is
     * checked, restores the artist label and the picture button.
     */
    public void setAuthStatus() {
        SpUtil instance = SpUtil.getInstance(MyApplication.getMyApplicationContext());
        if (instance.getLoginStatus()) {
            int authStatus = instance.getUserInfo().getInfo().getUserinfo().getAuthStatus();
            Log.e("setAuthStatus", "authStatus: " + authStatus);
            if (authStatus == 2) {
                if (rb_artist.isChecked()) {
                    rb_artist.setText("添加作品");
                    img_addPicture.setVisibility(View.GONE);
                    img_addPage.setVisibility(View.VISIBLE);
                } else {
                    rb_artist.setText("艺术家");
                    img_addPicture.setVisibility(View.VISIBLE);
                    img_addPage.setVisibility(View.GONE);
                }
            } else {
                rb_artist.setText("艺术家");
                img_addPicture.setVisibility(View.VISIBLE);
                img_addPage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds a hide for each of the three tags currently in the manager and commits with
     * commitAllowingStateLoss, so a call after state is saved does not throw. With nothing added
     * yet, an empty transaction is committed.
     */
    public void hideFragment(FragmentManager fragmentManager) {
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(TAG_SEARCH) != null) {
            beginTransaction.hide(fragmentManager.findFragmentByTag(TAG_SEARCH));
        }
        if (fragmentManager.findFragmentByTag(TAG_ART) != null) {
            beginTransaction.hide(fragmentManager.findFragmentByTag(TAG_ART));
        }
        if (fragmentManager.findFragmentByTag(TAG_USER) != null) {
            beginTransaction.hide(fragmentManager.findFragmentByTag(TAG_USER));
        }
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕捉返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // First press records exitTime and shows the hint; a second press within 2000 ms exits
            // through AppActivityManager. A later press shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                AppActivityManager.getInstance().exitApp();
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ArtFragment", "requestCode: " + requestCode + "  resultCode:" + resultCode);
        // Every fragment the support manager holds gets the result, whichever tab is visible, and
        // the share SDK gets it afterwards.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showBar(ShowBarBean showBarBean) {
        // Hiding removes the whole bottom bar and both image buttons. Showing brings the bar back
        // and lets setAuthStatus choose the buttons.
        if (showBarBean.isShowBar()) {
            radioGroup.setVisibility(View.VISIBLE);
            // 未登录时setAuthStatus不改按钮，先恢复添加图片按钮
            img_addPicture.setVisibility(View.VISIBLE);
            setAuthStatus();
        } else {
            radioGroup.setVisibility(View.GONE);
            img_addPicture.setVisibility(View.GONE);
            img_addPage.setVisibility(View.GONE);
        }

    }
}
