package host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.util.Base64;

import com.dorrinor.photoframes.halloweenphotoframes.R;
import com.google.android.gms.fonts.FontsProvider;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of downloadable fonts under Robolectric: installs the package
 * com.google.android.gms, signed with the first certificate of the app's
 * R.array.com_google_android_gms_fonts_certs, as the owner of the authority
 * com.google.android.gms.fonts, and puts FontsProvider behind that authority. Fonts load only
 * under native graphics.
 */
public class FontsHost {
    public static final String AUTHORITY = "com.google.android.gms.fonts";
    public static final String PACKAGE = "com.google.android.gms";

    public static void register(Context context) {
        // The certificate array is an array of string-arrays, as FontsContractCompat reads it.
        TypedArray certs = context.getResources().obtainTypedArray(R.array.com_google_android_gms_fonts_certs);
        String cert = context.getResources().getStringArray(certs.getResourceId(0, 0))[0];
        certs.recycle();

        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = PACKAGE;

        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = AUTHORITY;
        providerInfo.packageName = PACKAGE;
        providerInfo.name = FontsProvider.class.getName();
        providerInfo.applicationInfo = applicationInfo;

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = applicationInfo;
        packageInfo.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        packageInfo.providers = new ProviderInfo[]{providerInfo};

        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        Robolectric.setupContentProvider(FontsProvider.class, AUTHORITY);
    }
}
