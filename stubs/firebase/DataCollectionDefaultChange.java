// Stand-in for Firebase's DataCollectionDefaultChange: the event sent when an app's data-collection
// default changes, with its new value.
package firebase;

public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
