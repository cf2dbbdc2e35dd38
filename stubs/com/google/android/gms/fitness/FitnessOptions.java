// Stand-in for Google Fit (play-services-fitness), written for this project: behaves like a phone without Google Fit data.
package com.google.android.gms.fitness;

import android.os.Bundle;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The Fit data types and access an app asks for, as a sign-in extension: its implied OAuth scopes
 * are what GoogleSignIn.hasPermissions checks against the account's granted scopes.
 */
public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    private FitnessOptions(Set<String> scopes) { this.scopes = scopes; }

    public static Builder builder() { return new Builder(); }

    @Override public int getExtensionType() { return GoogleSignInOptionsExtension.FITNESS; }

    @Override public List<Scope> getImpliedScopes() {
        List<Scope> out = new ArrayList<>();
        for (String s : scopes) out.add(new Scope(s));
        return out;
    }

    @Override public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putStringArrayList("scopes", new ArrayList<>(scopes));
        return b;
    }

    @Override public boolean equals(Object o) { return o instanceof FitnessOptions && ((FitnessOptions) o).scopes.equals(scopes); }
    @Override public int hashCode() { return scopes.hashCode(); }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        Builder() { }

        public Builder addDataType(DataType dataType, int access) {
            if (access != ACCESS_READ && access != ACCESS_WRITE) throw new IllegalArgumentException("valid access types are FitnessOptions.ACCESS_READ or FitnessOptions.ACCESS_WRITE");
            scopes.add(dataType.getScope(access == ACCESS_WRITE));
            return this;
        }

        public FitnessOptions build() { return new FitnessOptions(new LinkedHashSet<>(scopes)); }
    }
}
