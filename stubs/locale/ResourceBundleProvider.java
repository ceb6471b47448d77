package locale;

import java.util.ResourceBundle;

/**
 * Stand-in for the host messenger's bundle lookup: the bundles ship with the
 * plug-in in src/main/resources.
 */
public class ResourceBundleProvider {

    public static ResourceBundle getBundle(String name) {
        return ResourceBundle.getBundle(name);
    }
}
