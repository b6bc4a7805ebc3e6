/*
 * Application singleton that starts JPush and the shared image loader, stores itself for
 * getInstance, and owns the bindings to two local services, WlanService and WlanUtilService. Each
 * binding has its own ServiceConnection that fills a public interface field when the service
 * connects and sets it to null when it disconnects. Callers must bind first, and the fields stay
 * null until the connection arrives, so every use checks them for null. Unbinding releases the
 * connection and clears the field.
 */
package com.brinetor.mobile.wom;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.shared.SharedPreferencesUtil;
import com.brinetor.mobilewlan.service.IWlanService;
import com.brinetor.mobilewlan.service.WlanService;
import com.brinetor.mobilewlan.wifi.IWlanUtilService;
import com.brinetor.mobilewlan.wifi.WlanListener;
import com.brinetor.mobilewlan.wifi.WlanUtilService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class WomApplication extends Application{
    private static final String TAG = WomApplication.class.getSimpleName();


    /**
     * Null before binding completes, after a disconnect and after unBindWlanService.
     */
    public  IWlanService iWlanservice;
    private  MyServiceConnection serviceConn ;
    private  MyWlanUtilServiceConnection wlanUtilConn = null ;
    public IWlanUtilService wlanUtilService;
    public WlanListener wlanListener= null;
    // 全局实例
    private static WomApplication mWomApplication;

    /**
     * 返回实例
     */
    public static WomApplication getInstance() {
        return mWomApplication;
    }

    /**
     * Binder callbacks run on the main thread and only swap the interface field and log.
     */
    private class MyServiceConnection implements ServiceConnection{
        public void onServiceConnected(ComponentName name, IBinder service) {
            //表示连接上了
            iWlanservice = IWlanService.Stub.asInterface(service);
            MLog.d(TAG,"service绑定成功！");
        }
        public void onServiceDisconnected(ComponentName name) {
            //iWlanservice远程通信接口置空
            MLog.e(TAG,"当前wlanservice已断开");
            iWlanservice = null;
        }
    }

    private class MyWlanUtilServiceConnection implements ServiceConnection{
        public void onServiceConnected(ComponentName name, IBinder service) {
            //表示连接上了
            wlanUtilService = IWlanUtilService.Stub.asInterface(service);
            MLog.d(TAG,"wlanUtilService绑定成功！");
        }
        public void onServiceDisconnected(ComponentName name) {
            //wlanUtilService远程通信接口置空
            MLog.e(TAG,"当前wlanUtilService已断开");
            wlanUtilService = null;
        }
    }
    /**
     * Does nothing while the util service is not connected; remote errors are logged and not
     * rethrown.
     */
    public void loginControl(int code){
        if(wlanUtilService!=null){
            try {
                wlanUtilService.loginControl(code);
            } catch (Exception e) {
                MLog.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    }
    //解绑WanService函数
    public void unBindWlanService(){
            MLog.e("APPLICATION","执行了WLanService的解绑操作");
            try{
                // Logs off only when a connection start time is stored (non-zero), then resets it
                // to 0 so a second unbind doesn't log off again.
                if(iWlanservice!=null && SharedPreferencesUtil.getLong(WomApplication.this,"wlanConnStartTime",0)!=0){
                    iWlanservice.doLogOff();
                    SharedPreferencesUtil.putLong(WomApplication.this,"wlanConnStartTime",0);
                }
                if(serviceConn!=null){
                    // 服务已断开或尚未连上时也要解绑
                    unbindService(serviceConn);
                    serviceConn = null;
                    iWlanservice = null;
                }
            }catch (Exception e){
                e.printStackTrace();
                MLog.e(TAG,"解绑iWlanservice抛出了异常");
            }
    }
    //绑定WanService函数
    public void bindWlanService(){
        // Each call creates a new connection object and stores it in serviceConn, the one
        // unBindWlanService later releases.
        serviceConn = new MyServiceConnection();
        Intent intent = new Intent(this,WlanService.class);
        bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
    }
    //绑定WanUtilService函数
    public void bindWlanUtilService(){
        wlanUtilConn = new MyWlanUtilServiceConnection();
        Intent intent = new Intent(this,WlanUtilService.class);
        bindService(intent, wlanUtilConn, Context.BIND_AUTO_CREATE);
    }
    //wlanUtiService解绑
    public void unbindWlanUtilService(){
        try{
            // Unbinds only once the service has connected; wlanUtilConn itself is kept.
            if(wlanUtilService!=null){
                unbindService(wlanUtilConn);
                wlanUtilService = null;
            }
        }catch (Exception e){
            MLog.e(TAG,"解绑wlanUtilservice抛出了异常");
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // 集成推送
        initJPush();
        // 初始化图片异步加载器
        initImageLoader(getApplicationContext());
        // Set after JPush and the image loader start, so getInstance returns null until onCreate
        // reaches this line.
        mWomApplication = this;


    }



    /**
     * 初始推送服务
     */
    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

    }

    // 图片异步加载器
    public static void initImageLoader(Context context) {
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2); requests are served newest
        // first, disk cache files are named by MD5, and the memory cache keeps one size per image.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

}
