/*
 * Actions PendingPurchaseState can hold; None is its cleared value.
 */
package billing;

public enum PendingAction {
    None,
    Purchase,
    RestoreSubscription,
    ReverifyUnconsume
}
