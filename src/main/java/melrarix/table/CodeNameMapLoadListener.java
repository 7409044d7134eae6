/*
 * Callback the code-name maps invoke after a load completes.
 */
package melrarix.table;

import java.util.EventListener;

public interface CodeNameMapLoadListener extends EventListener {
	public void codeNameMapLoaded();
}
