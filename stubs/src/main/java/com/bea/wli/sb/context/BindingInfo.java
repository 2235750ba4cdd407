// Stand-in for the service bus binding info: only its binding type enum.
package com.bea.wli.sb.context;

public class BindingInfo {
    public enum Type {
    }
}
