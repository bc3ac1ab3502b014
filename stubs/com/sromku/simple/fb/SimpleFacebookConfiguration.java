/*
 * Keeps only the permissions; the library's builder also takes app id and namespace.
 */
package com.sromku.simple.fb;

/* Stand-in for simple-facebook's configuration: the permissions that login asks for. */
public class SimpleFacebookConfiguration {

    final Permission[] permissions;

    private SimpleFacebookConfiguration(Permission[] permissions) {
        this.permissions = permissions;
    }

    public static class Builder {

        private Permission[] permissions = {};

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(permissions);
        }
    }
}
