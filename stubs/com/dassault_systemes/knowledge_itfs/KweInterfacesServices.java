// Stand-in of the host server's API: the in-memory database keeps no business logic cache, so
// there is nothing to invalidate.
package com.dassault_systemes.knowledge_itfs;

import matrix.db.Context;

public class KweInterfacesServices {
    public static boolean invalidateBLcache(Context context) {
        return true;
    }
}
