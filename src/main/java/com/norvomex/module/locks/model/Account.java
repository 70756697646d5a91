/*
 * Stores one password per account name in LocalDB under "ACCOUNT_NAME_" plus the name, and keeps
 * the list of names as one comma-joined string under "ACCOUNT_NAMES". A static map caches Account
 * objects, and loadAccounts fills it from that list only while the map is empty. Every LocalDB
 * call gets its context from LockWidgetManager.getInstance(), so LockWidgetManager.init must have
 * run first.
 */
package com.norvomex.module.locks.model;

import com.norvomex.module.locks.container.LocalDB;
import com.norvomex.module.locks.manager.LockWidgetManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Account {

    private String name;

    private String password;

    public Account(String name) {
        this.name = name;
        // The constructor reads the stored password right away, defaulting to an empty string.
        loadPassword();
    }

    private static final HashMap<String, Account> accounts = new HashMap<String, Account>();

    private void loadPassword() {
        this.password = LocalDB.getOrPutString(LockWidgetManager
                        .getInstance().getAppContext(),
                "ACCOUNT_NAME_" + this.name,
                "");
    }

    public void setPassword(String password) {
        this.password = password;
        savePassword();
    }

    public String getPassword() {
        return password;
    }

    /**
     * With nothing stored, "" splits to one empty entry, so saving alice writes ",alice,". A name
     * already in the list is not written again, and the password is saved either way.
     */
    public void savePassword() {
        String names = LocalDB.getOrPutString(LockWidgetManager
                        .getInstance().getAppContext(),
                "ACCOUNT_NAMES",
                "");
        if (names != null) {
            String[] nameArray = names.split(",");
            ArrayList<String> nameList = new ArrayList<String>();
            for (int i = 0; i < nameArray.length; i++) {
                nameList.add(nameArray[i]);
            }
            if (!nameList.contains(this.name)) {
                nameList.add(this.name);
                String joined = "";
                for (String aName : nameList) {
                    joined += aName + ",";
                }
                LocalDB.putValue(LockWidgetManager
                                .getInstance().getAppContext(),
                        "ACCOUNT_NAMES", joined);
            }
        }
        LocalDB.putValue(LockWidgetManager
                        .getInstance().getAppContext(),
                "ACCOUNT_NAME_" + this.name, this.password);
    }

    /**
     * The cache is emptied first, since loadAccounts(false) deletes each stored password only
     * while it is empty; then the name list is cleared.
     */
    public static void clearAll() {
        accounts.clear();
        loadAccounts(false);
        LocalDB.removeValue(LockWidgetManager
                .getInstance().getAppContext(), "ACCOUNT_NAMES");
    }

    /**
     * With addToCache true it builds the cache. With false it deletes the stored password of each
     * listed name without caching anything. Nothing happens while the cache has entries.
     */
    public static void loadAccounts(boolean addToCache) {
        if (accounts.size() < 1) {
            String names = LocalDB.getOrPutString(LockWidgetManager
                            .getInstance().getAppContext(),
                    "ACCOUNT_NAMES",
                    "");
            for (String s : names.split(",")) {
                if (s.length() > 0) {
                    if (addToCache) {
                        accounts.put(s, new Account(s));
                    } else {
                        LocalDB.removeValue(LockWidgetManager
                                .getInstance().getAppContext(), "ACCOUNT_NAME_" + s);
                    }
                }
            }
        }
    }

    /**
     * A name missing from the cache gets a fresh Account that is not added to the map, so each
     * such call rereads the password from LocalDB.
     */
    public static Account getAccount(String name) {
        loadAccounts(true);
        Account acc = accounts.get(name);
        return acc == null ? new Account(name) : acc;
    }
}
