package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.UserAuthorityVerifyTask;
import com.obdelia.com.threads.IsHaveSmsThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.TextTypeFactory;
import com.obdelia.com.view.BadgeView;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.EditProfileActivity;
import com.obdelia.com.youmi.activitys.InformationNoticeActivity;
import com.obdelia.com.youmi.activitys.PublishDiscoverActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

@SuppressLint("ValidFragment")
public class DiscoverMainFragment extends BaseFragment implements View.OnClickListener {

	private final String mPageName = "DiscoverMainFragment";
    private RelativeLayout toplLayout;
    private CircleImageView userlogo;
    private TextView discover;
    private TextView square;

    private SquareFragment squareFragment;
    private static DiscoverMainFragment contentFragment = null;
    public static boolean isLoadedDiscoverOnce = false;
    private ImageView publish;
    private DiscoverChildFragment discoverChildFragment;
    private MainHandler handler = new MainHandler(this);
    private BadgeView badgeView;
    private String verifyMessage = null;
    private boolean verify_pass = false;
    private String verifyCode = null;// 发布话题权限验证api接口返回的code

    private static class MainHandler extends Handler{
        private final WeakReference<DiscoverMainFragment> mFragment;

        public MainHandler(DiscoverMainFragment fragment) {
            mFragment = new WeakReference<DiscoverMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg){
            DiscoverMainFragment fragment = mFragment.get();
            if (msg.what == 888){
                String isHaveMessage = (String)msg.obj;
                if ("1".equals(isHaveMessage)){
                    int messageCount = msg.arg1;
                    fragment.badgeView.setVisibility(View.VISIBLE);
                    fragment.badgeView.setBadgeCount(messageCount);
                }else if ("0".equals(isHaveMessage)){
                    fragment.badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

	public static DiscoverMainFragment newInstance() {
		if (contentFragment == null) {
			contentFragment = new DiscoverMainFragment();
		}
		return contentFragment;
	}

	private void initView(View view) {
		toplLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
		userlogo = (CircleImageView) view.findViewById(R.id.image);
		square = (TextView) view.findViewById(R.id.square);
		discover = (TextView) view.findViewById(R.id.discover);
		publish = (ImageView) view.findViewById(R.id.publish);
		publish.setOnClickListener(this);
		discover.setOnClickListener(this);
		userlogo.setOnClickListener(this);
		square.setOnClickListener(this);
		Typeface typeface = TextTypeFactory.getTextType(getActivity());
		discover.setTypeface(typeface);
		square.setTypeface(typeface);
		setBadgeView(userlogo);
	}

	@Override
	protected void lazyLoad() {
		if (!isLoadedDiscoverOnce) {
			squareFragment = new SquareFragment();
			discoverChildFragment = DiscoverChildFragment.newInstance();
			FragmentTransaction transaction = getChildFragmentManager().openTransaction();
			transaction.replace(R.id.mainLayout, squareFragment);
			transaction.commit();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		if (view == square) {
			// 广场
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.mainLayout, SquareFragment.newInstance());
			transaction.commit();
		}else if (view == discover) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.mainLayout, DiscoverChildFragment.newInstance());
			transaction.commit();
		}else if (view == userlogo) {

			User user = BookApp.getLoginUser();
			if (null != user ) {
				startActivity(new Intent(getActivity(),
						InformationNoticeActivity.class));
			} else {
				CommonUtils.goToLogin(getActivity(),
						"LOGINTAG");
			}
		}else if (view == publish) {
			
			MobclickAgent.onEvent(getActivity(), "publish_zhibotie");
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
				ViewUtils.toastOnUI(getActivity(), getResources()
						.getString(R.string.network_err),Toast.LENGTH_LONG);
				return;
			}
			
			User user = BookApp.getLoginUser();
			if (user != null) {

				if (verify_pass) {
					startActivity(new Intent(getActivity(),
							PublishDiscoverActivity.class));
				} else { // 验证不通过,提示用户原因

					if ("21".equals(verifyCode)) {
						ViewUtils.toastOnUI(getActivity(), verifyMessage, Toast.LENGTH_SHORT);
						Intent i = new Intent(getActivity(),
								EditProfileActivity.class);
						i.putExtra("type", 1);
						startActivity(i);
					} else {
						ViewUtils.toastOnUI(getActivity(), verifyMessage, Toast.LENGTH_SHORT);
					}

				}
			} else {
				CommonUtils.goToLogin(getActivity(), "LOGINTAG");
			}
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_mainfragmetn, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

    DataCallBack<UserAuthorityVerifyTask.UserVerify> callback = new DataCallBack<UserAuthorityVerifyTask.UserVerify>() {

        @Override
        public void callBack(UserAuthorityVerifyTask.UserVerify data) {
            if (data.getCode().equals("1")) {// 发布权限验证通过
                verify_pass = true;
            } else {
                verifyMessage = data.getMessage();
                verifyCode = data.getCode();
            }
        }

    };

	/**
	 * 显示未读消息总数
	 */
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(mPageName);
		User user = BookApp.getLoginUser();
		if (user != null) {
			String uid = user.getUid();
			// 先检测改用户，发布话题权限
			UserAuthorityVerifyTask task_pv = new UserAuthorityVerifyTask(
					getActivity(), uid, callback);
			task_pv.execute();
			new IsHaveSmsThread(getActivity(), handler, uid).start();
		}
		updateUi();
		
		CommonUtils.setMainTopBackGrundLayout(getActivity(),
				toplLayout);
		super.onResume();
	}

	@Override
	public void onStop() {
		isLoadedDiscoverOnce = false;
		super.onStop();
	}

	/**
	 * 在头像上创建未读消息角标
	 */
	public void setBadgeView(View target) {
		badgeView = new BadgeView(getActivity());
		badgeView.setTargetView(target);
		badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		badgeView.setVisibility(View.GONE);
	}

	private void updateUi() {
		Drawable userlogoDrawable = null;
		User user = BookApp.getLoginUser();
		if (null != user && user.getUid() != null) {
			String uid = user.getUid();
			File fUserImg = new File(Constants.OBDELIA_USER_ICON_IMGCACHE,
					uid + "_" + "2clooicon.cach");
			if (fUserImg.exists()) {
				Uri uri = Uri.fromFile(fUserImg);
				try {
					userlogoDrawable = Drawable.createFromStream(getActivity()
							.getContentResolver().openInputStream(uri), null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				userlogo.setImageDrawable(userlogoDrawable);
			}
		} else {
			userlogo.setImageResource(R.drawable.usercentericon_nan);
		}
	}

}
