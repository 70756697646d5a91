/*
 * Mutable record of one listed app: type, package, label, selected flag.
 */
package com.norvomex.module.applock.theme.entities;

public class AppEntity {
    public int     type;
    public String  packageName;
    public String  label;
    public boolean selected = false;
}
