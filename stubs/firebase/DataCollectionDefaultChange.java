// Stand-in for Firebase's DataCollectionDefaultChange: the event sent when an app's data-collection
// default changes.
package firebase;

public class DataCollectionDefaultChange {
}
