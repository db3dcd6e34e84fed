// Stand-in for Google Play services' Plus (not served here): while the GoogleApiClient is
// connected (see GoogleApiClient), the signed-in person comes from system properties:
//   stub.google.account  the person id (required to connect at all)
//   stub.google.name     the display name
//   stub.google.image    the profile image URL
//   stub.google.gender   "male" or "female" (anything else: unknown)
//   stub.google.email    what AccountApi.getAccountName returns
// Both return null while the client is not connected.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class PlusOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            String gender = System.getProperty("stub.google.gender");
            return new Person(System.getProperty("stub.google.account"), System.getProperty("stub.google.name"),
                    System.getProperty("stub.google.image"),
                    "male".equals(gender) ? Person.Gender.MALE : "female".equals(gender) ? Person.Gender.FEMALE : -1);
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? System.getProperty("stub.google.email") : null;
        }
    }
}
