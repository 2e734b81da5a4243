// Stand-in for the phone's telephony service, which Robolectric does not have: a shadow of
// TelephonyManager's private getITelephony() whose answer is both the framework's ITelephony and
// the app's com.android.a.a.a_2; its endCall() ends the stand-in phone's current call.
package phone;

import android.telephony.TelephonyManager;

import com.android.a.a.a_2;
import com.android.internal.telephony.ITelephony;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@Implements(TelephonyManager.class)
public class ShadowTelephonyEndCall extends ShadowTelephonyManager {

    private static final InvocationHandler SERVICE = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("endCall")) {
                return PhoneStandIn.current().hangUp();
            }
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            throw new UnsupportedOperationException(method.getName());
        }
    };

    @Implementation
    protected static ITelephony getITelephony() {
        return (ITelephony) Proxy.newProxyInstance(ShadowTelephonyEndCall.class.getClassLoader(),
                new Class<?>[]{ITelephony.class, a_2.class}, SERVICE);
    }
}
