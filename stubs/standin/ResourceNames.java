/*
 * STAND-IN fix for the host, not part of the app: Android's Resources.getIdentifier accepts a name
 * of the form "@type/entry", Robolectric's does not. This shadow drops the '@' and leaves the rest
 * to the real method. Registered in src/test/resources/robolectric.properties.
 */
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ResourceNames extends ShadowResources {
    @RealObject private Resources resources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        return reflector(Real.class, resources).getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface Real {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
