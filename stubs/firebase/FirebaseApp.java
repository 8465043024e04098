// Stand-in for Firebase's FirebaseApp (not served here): a named app and its data-collection default.
package firebase;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private final String name;
    private final boolean dataCollectionDefaultEnabled;

    public FirebaseApp(String name, boolean dataCollectionDefaultEnabled) {
        this.name = name;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean isDefaultApp() {
        return DEFAULT_APP_NAME.equals(name);
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
