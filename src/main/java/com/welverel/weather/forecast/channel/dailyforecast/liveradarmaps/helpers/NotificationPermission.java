/*
 * Reports whether the app may post notifications. It reads AppOpsManager.OP_POST_NOTIFICATION and
 * invokes checkOpNoThrow for the app's uid and package through reflection. Versions before KitKat
 * are treated as enabled, and any reflective failure reads as disabled. The object only holds the
 * Context passed in.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermission
{
    private Context context;

    public NotificationPermission( Context context )
    {
        this.context = context;
    }

    /**
     * @return true if notifications can be displayed for the calling package.
     */
    public boolean areNotificationsEnabled()
    {
        // AppOpsManager was added in KitKat (API 19), so older versions have nothing to query.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
        {
            // assume enabled below KitKat
            return true;
        }


        AppOpsManager mAppOps = ( AppOpsManager ) context.getSystemService( Context.APP_OPS_SERVICE );
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;

        try
        {
            appOpsClass = Class.forName( AppOpsManager.class.getName() );
            Method checkOpNoThrowMethod = appOpsClass.getMethod( "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class );
            Field opPostNotificationValue = appOpsClass.getDeclaredField( "OP_POST_NOTIFICATION" );

            // The field is static, so the object passed to get is ignored.
            int value = ( int ) opPostNotificationValue.get( Integer.class );
            // Only MODE_ALLOWED counts as enabled; any other mode, such as MODE_IGNORED, returns
            // false.
            return ( ( int ) checkOpNoThrowMethod.invoke( mAppOps, value, uid, pkg ) == AppOpsManager.MODE_ALLOWED );

        }

        catch( ClassNotFoundException e )
        {
            e.printStackTrace();
        }

        catch( NoSuchMethodException e )
        {
            e.printStackTrace();
        }

        catch( NoSuchFieldException e )
        {
            e.printStackTrace();
        }

        catch( InvocationTargetException e )
        {
            e.printStackTrace();
        }

        catch( IllegalAccessException e )
        {
            e.printStackTrace();
        }

        // Reached only when one of the caught reflective exceptions is thrown, so a missing hidden
        // member reports notifications as disabled.
        return false;


    }
}
