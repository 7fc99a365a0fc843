/*
 * Hosts the main screen, where a TabView switches among up to four tab fragments held in the
 * support FragmentManager under the tags "0" to "3". Each tab is created on first use and then
 * shown or hidden, never replaced. onCreate creates directories once storage and location
 * permissions allow it, restores the tab from the shared HXApp.INDEX_TAG, starts a version check
 * and registers a receiver for four profile broadcasts. Broadcasts, activity results, back presses
 * and network-error display are forwarded to the tab fragments that exist, each cast to
 * BaseIndexFragment, so every fragment built here must extend that class.
 */
package club.elnovia.hxclub.moudle.index;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.app.BaseIndexFragment;
import club.elnovia.hxclub.app.DirUtil;
import club.elnovia.hxclub.app.HXApp;
import club.elnovia.hxclub.bean.gson.UserBean;
import club.elnovia.hxclub.db.UserDAO;
import club.elnovia.hxclub.moudle.person.HomepageFragment;
import club.elnovia.hxclub.moudle.version.VersionUpdate;
import club.elnovia.hxclub.ui.TabView;
import club.elnovia.hxclub.util.common.CommonUtils;
import club.elnovia.hxclub.util.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexActivity extends BaseActivity
{
    IndexActivity                                          mActivity;
    FragmentManager                                        mFm;

    TabView                                                mTabView;
    /**
     * The fragment shown most recently; showError and hideError forward to it, so they rely on
     * replaceFragment having run, which initView does inside onCreate.
     */
    BaseIndexFragment                                      cFragment;

    /**
     * Request code that onRequestPermissionsResult matches to resume directory creation after the
     * permission prompt.
     */
    public static final int REQUEST_CODE_ASK_INIT_DIR = 901;

    /**
     * The whole set is requested whenever any of the three permissions checked in initDir is
     * missing; READ_EXTERNAL_STORAGE is requested here but is not among those checks.
     */
    String[]                                               requiredPermissions  ={Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Passes each of the four actions, by name, to onInfoModify of every tab fragment already in
     * the manager, so tabs that exist can refresh after a login or profile change.
     */
    private BroadcastReceiver                              receiver             =new BroadcastReceiver()
                                                                                {
                                                                                    @Override
                                                                                    public void onReceive(Context context, Intent intent)
                                                                                    {
                                                                                        ArrayList<Fragment> fragments=getFragments();
                                                                                        switch(intent.getAction())
                                                                                        {
                                                                                            case "INFO_MODIFY":
                                                                                            case "LOGIN_SUCCESS":
                                                                                            case "PHOTO_MODIFY":
                                                                                            case "LEAVEWORD_MOTIDY":
                                                                                                for(Fragment fragment:fragments)
                                                                                                {
                                                                                                    ((BaseIndexFragment)fragment).onInfoModify(intent.getAction());
                                                                                                }
                                                                                                break;
                                                                                        }
                                                                                    }
                                                                                };

    public static void newInstance(Context context)
    {
        context.startActivity(new Intent(context, IndexActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initDir();
        setContentView(R.layout.activity_main);
        mActivity=this;
        mFm=getSupportFragmentManager();
        initView();
        new VersionUpdate(mActivity).checkVersionIndex();
        // Registered once per instance and paired with the unregister in onDestroy.
        registeReceiver();
    }

    public void initDir()
    {
        // Below Android 6.0 permissions are granted at install, so the directories are created at
        // once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            int checkSDPermission=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkACCESS_FINE_LOCATIONPermission=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int checkACCESS_COARSE_LOCATIONPermission=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(checkSDPermission==PackageManager.PERMISSION_GRANTED&&checkACCESS_FINE_LOCATIONPermission==PackageManager.PERMISSION_GRANTED
                    &&checkACCESS_COARSE_LOCATIONPermission==PackageManager.PERMISSION_GRANTED)
            {
                DirUtil.initDir();
            }else
            {
                // The request is asynchronous; the directories are created later in
                // onRequestPermissionsResult if the user agrees.
                ActivityCompat.requestPermissions(this, requiredPermissions, REQUEST_CODE_ASK_INIT_DIR);
            }
        }else
        {
            DirUtil.initDir();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults)
    {
        switch(requestCode)
        {
            case REQUEST_CODE_ASK_INIT_DIR:
                // Only the first result decides, and results follow the order of
                // requiredPermissions, so that is READ_EXTERNAL_STORAGE; an empty array from a
                // cancelled prompt counts as a refusal.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    DirUtil.initDir();
                }else
                {
                    CommonUtils.toast(IndexActivity.this,getString(R.string.permission_refused));
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void registeReceiver()
    {
        IntentFilter filter=new IntentFilter();
        filter.addAction("INFO_MODIFY");
        filter.addAction("LOGIN_SUCCESS");
        filter.addAction("PHOTO_MODIFY");
        filter.addAction("LEAVEWORD_MOTIDY");
        registerReceiver(receiver, filter);
    }

    public void initView()
    {
        mTabView=(TabView)findViewById(R.id.tab);
        // INDEX_TAG is static, so a new instance in the same process reopens on the tab last
        // selected.
        mTabView.initTab(HXApp.INDEX_TAG);
        replaceContent(HXApp.INDEX_TAG);
        mTabView.setOnclickListener(new TabView.OnclickListener()
        {
            @Override
            public void onClick(final int position)
            {
                replaceContent(position);
            }
        });
    }
    /**
     * Looks up the fragment stored under the index as tag and creates and adds it only when
     * absent, so each tab is built once and keeps its state; e.g. the first tap on tab 2 adds
     * BeatFragment under "2", and later taps just show it.
     */
    public void replaceFragment(int index)
    {
        FragmentTransaction ft=mFm.beginTransaction();
        String tag=String.valueOf(index);
        Fragment f=mFm.findFragmentByTag(tag);
        if(f==null)
        {
            f=newFragment(index);
            ft.add(R.id.content, f, tag);
        }
        // hideFragments commits its own transaction before this one; a fragment newly added in ft
        // is not yet in the manager, so it is not hidden, and ft's show runs after the hides in
        // commit order.
        hideFragments();
        ft.show(f);
        cFragment=(BaseIndexFragment) f;
        ft.commit();
    }

    /**
     * Any index outside 0–3 falls back to the FirstIndexFragment created on the first line.
     */
    private Fragment newFragment(int index)
    {
        Fragment fragment=FirstIndexFragment.newInstance();
        switch(index)
        {
            case 0:
                fragment=FirstIndexFragment.newInstance();
                break;
            case 1:
                fragment=new TyFragment();
                break;
            case 2:
                fragment=BeatFragment.newInstance();
                break;
            case 3:
                // The personal tab uses the stored user's id as its space id; with no stored user
                // it gets a null id together with the "MY" marker.
                UserBean user=UserDAO.getUser(mActivity);
                String spaceid=null;
                if(user!=null)
                {
                    spaceid=user.getUserid();
                }
                fragment=HomepageFragment.newInstance(spaceid,"MY");
                break;
        }
        return fragment;
    }

    private ArrayList<Fragment> getFragments()
    {
        ArrayList<Fragment> fragments=new ArrayList<Fragment>();
        // The bound of 4 matches the tags newFragment can build; adding a tab means raising it
        // here and in hideFragments.
        for(int i=0;i<4;i++)
        {
            Fragment f=mFm.findFragmentByTag(String.valueOf(i));
            if(f!=null)
            {
                fragments.add(f);
            }
        }
        return fragments;
    }

    private void hideFragments()
    {
        FragmentTransaction ft=mFm.beginTransaction();
        for(int i=0;i<4;i++)
        {
            Fragment f=mFm.findFragmentByTag(String.valueOf(i));
            if(f!=null)
            {
                ft.hide(f);
            }
        }
        ft.commit();
    }

    private void replaceContent(int index)
    {
        // Stored before building the tab, so initTab in a later instance restores this choice.
        HXApp.INDEX_TAG=index;
        replaceFragment(index);
    }

    /**
     * True only for the two seconds after a first back press; the delayed message on the handler
     * resets it.
     */
    boolean                      isExit=false;
    Handler                      handler=new Handler()
                                         {
                                             @Override
                                             public void handleMessage(Message msg)
                                             {
                                                 isExit=false;
                                             };
                                         };

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        // 按返回键
        boolean result=true;
        // A repeat count of 0 ignores the auto-repeat from holding the key down.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
        {
            if(isExit)
            {
                // Second press within the window: the app is not closed here; after
                // checkVersionHome calls back, a CLOSE_APP broadcast is sent for its receivers to
                // act on.
                new VersionUpdate(mActivity).setAcListerner(new VersionUpdate.AfterCheckListener()
                {
                    @Override
                    public void afterCheck()
                    {
                        Intent intent=new Intent();
                        intent.setAction("CLOSE_APP");
                        mActivity.sendBroadcast(intent);
                    }
                }).checkVersionHome();
            }else
            {
                // First press: tab fragments get onBackPress, the exit hint is shown, and the
                // window opens.
                ArrayList<Fragment> fragments=getFragments();
                for(Fragment fragment:fragments)
                {
                    ((BaseIndexFragment) fragment).onBackPress();
                }
                Toast.makeText(mActivity, getResources().getString(R.string.exitapp), Toast.LENGTH_LONG).show();
                isExit=true;
                // E.g. a press at 0 s sets isExit; a second press at 1.5 s exits, while one at 2.5
                // s counts as a first press again.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }else
        {
            result=super.onKeyDown(keyCode, event);
        }
        // Back always returns true, so the default handling that would finish the activity never
        // runs for it.
        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        hideLoadding();
        // Any exception from unregistering is swallowed so that destruction goes on.
        try
        {
            unregisterReceiver(receiver);
        }catch(Exception e)
        {}
    }

    @Override
    public void showError(String url,OkHttpUtils.CallbackUI callbackUI,HashMap<String, String> map,int cacheType,String tag,boolean hideLoadding)
    {
        super.showError(url, callbackUI, map, cacheType, tag, hideLoadding);
        // Runs after the base class, so the current tab can show its own no-network view with the
        // same retry parameters.
        cFragment.onShowNonet(url, callbackUI, map, cacheType, tag, hideLoadding);
    }

    @Override
    public void hideError()
    {
        super.hideError();
        cFragment.onHideNonet();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Every tab fragment receives every result, so each must filter by requestCode itself.
        ArrayList<Fragment> fragments=getFragments();
        for(Fragment fragment:fragments)
        {
            ((BaseIndexFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
