package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (play-services-base): the token of an API added to a
 * GoogleApiClient. The real library needs the Play services app, a host these machines lack.
 */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
