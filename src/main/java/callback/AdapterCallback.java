package callback;

/**
 * Marks the object that handles a dynamic list's user actions (DynamicBaseAdapter,
 * OtherPeopleHomePageRVAdapter); it has no method of its own.
 */
public interface AdapterCallback {
}
