// Stand-in for Dagger's factory (renamed provision.InstanceProvider).
package provision;

import supply.Supply;

public interface InstanceProvider extends Supply {
}
