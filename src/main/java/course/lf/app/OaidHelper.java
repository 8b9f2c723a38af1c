/*
 * Queries the device's OAID, VAID and AAID identifiers through the MSA SDK and hands them to a
 * caller-supplied AppIdsUpdater as a string map. getDeviceIds loads a PEM certificate from assets
 * until one load succeeds, sets a 5-second global timeout, then starts the SDK with this object as
 * the listener. Results reach onSupport either from the SDK or directly: for five listed
 * synchronous error codes, getDeviceIds calls it itself with an empty IdSupplierImpl. onSupport
 * then builds a map keyed support, limit, OAID, VAID and AAID. Errors thrown by the SDK calls are
 * printed, not propagated.
 */
package course.lf.app;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 *  oaid获取工具类（本机匿名标识）
 *
 *  通过 MSA SDK 查询开/关状态、OAID、VAID、AAID 设备信息码。
 */
public class OaidHelper implements IIdentifierListener {
    public static final String TAG = "OaidHelper";

    /**
     * helper 版本号
      */
    public static final int HELPER_VERSION_CODE = 20220520;

    /**
     * 证书文件路径（文件位置 app/src/main/assets)
      */
    public static final String ASSET_FILE_NAME_CERT = "course.lf.app.cert.pem";

    /**
     * isCertInit 证书初始化
      */
    private boolean isCertInit = false;

    /**
     *  isSDKLogOn 是否开启SDK日志
      */
    public boolean isSDKLogOn = true;

    /**
     *  AppIdsUpdater 回调接口
      */
    private final AppIdsUpdater appIdsUpdater;

    /**
     *  构造函数
     *
     * @param callback
      */
    public OaidHelper(AppIdsUpdater callback) {
        // A null callback is accepted here; onSupport then logs and discards every result.
        appIdsUpdater = callback;
    }

    /**
     *  SDK 查询并获取设备码
     * （1）初始化 OAID 证书
     * （2）超时时间 5 秒
     * @param context context
      */
    public void getDeviceIds(Context context) {
        // Requests all three identifiers.
        getDeviceIds(context, true, true, true);
    }


    /**
     * SDK 查询并获取设备码
     * 是否获取设备码oaid、vaid、aaid
     *
     * @param context
     * @param isGetOaid 是否获取设备码oaid
     * @param isGetVaid 是否获取设备码vaid
     * @param isGetAaid 是否获取设备码aaid
     */
    public void getDeviceIds(Context context, boolean isGetOaid, boolean isGetVaid, boolean isGetAaid) {
        /**
         * 初始化证书
         */
        if (!isCertInit) {
            // Only Error is caught; on failure isCertInit stays false, so the next getDeviceIds
            // call tries loading the certificate again.
            try {
                isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            } catch (Error e) {
                //证书加载出错
                e.printStackTrace();
            }
            // A failed certificate is only logged; timeout setup and SDK init still run.
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        /**
         * 设置超时时间
         */
        try {
            // 5000 ms gives the five-second timeout.
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }

        //是否获取设备码oaid、vaid、aaid
        int errCodeSync = 0;
        try {
            // Passing this as the listener routes the SDK's result to onSupport.
            errCodeSync = MdidSdkHelper.InitSdk(context, isSDKLogOn, isGetOaid, isGetVaid, isGetAaid, this);
        } catch (Error e) {
            e.printStackTrace();
            // If InitSdk throws, this substitute code sends the switch below into the
            // empty-supplier branch.
            errCodeSync = 1008615;
        }

        /**
         * 错误码：以下同步错误时用空的 IdSupplierImpl 回调
         */
        IdSupplierImpl supplier = new IdSupplierImpl();
        // For the five listed codes the caller is answered at once with an empty supplier, so
        // onIdsValid still fires. Any other code, 0 included, is only logged, and the result
        // depends on the SDK calling onSupport.
        switch (errCodeSync) {
            case 1008616:
            case 1008612:
            case 1008613:
            case 1008611:
            case 1008615:
                this.onSupport(supplier);
                break;
            default:
                Log.i(TAG, "result ok (sync) code:" + errCodeSync);
                break;
        }
    }


    /**
     *  设备码查询结果回调
     *
     * @param idSupplier
      */
    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier ends here, so onIdsValid is not called.
        if (null == idSupplier) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        if (null == this.appIdsUpdater) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }

        boolean isSupport = idSupplier.isSupported();
        boolean isLimited = idSupplier.isLimited();

        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();

        // Flags are stored as the strings "true" or "false"; the identifiers are stored exactly as
        // the supplier returns them.
        Map<String, String> ids = new HashMap<>();
        ids.put("support", isSupport ? "true" : "false");
        ids.put("limit", isLimited ? "true" : "false");
        ids.put("OAID", oaid);
        ids.put("VAID", vaid);
        ids.put("AAID", aaid);
        // callback
        this.appIdsUpdater.onIdsValid(ids);
    }


    /**
     * 读取assets文件数据
     *
     * @param context
     * @param fileName 文件名
     * @return 文件数据
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // 一行行读取
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            StringBuilder builder = new StringBuilder();

            // readLine strips line terminators, so each line gets '\n' back to keep the PEM
            // layout; lines "a" and "b" give "a\nb\n".
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                builder.append(line);
                builder.append('\n');
            }

            return builder.toString();
        } catch (IOException e) {
           Log.e(TAG, "loadPemFromAssetFile failed");
        } finally {
            try {
                // Only the asset stream is closed; it is the reader's underlying source.
                if (in != null) in.close();
            } catch (IOException e) {
                Log.e(TAG, "loadPemFromAssetFile close failed");
            }
        }
        // Reached only after an IOException; the empty string is still passed to InitCert.
        return "";
    }


    /**
     *  AppIdsUpdater
      */
    public interface AppIdsUpdater {
        /**
         * onIdsValid
         * @param ids
          */
        public void onIdsValid(Map<String, String> ids);
    }
}
