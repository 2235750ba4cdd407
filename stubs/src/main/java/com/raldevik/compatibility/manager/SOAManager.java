// Stand-in for the maker's compatibility contract manager: the tree shows no type of that contract, so importing it adds none.
package com.raldevik.compatibility.manager;

import java.util.Map;

public class SOAManager {
    /** Called by an importing contract; with no types of its own, this contract puts nothing into importedManagers. */
    public static void addSelf(String topNS, Map importedManagers) {
    }
}
