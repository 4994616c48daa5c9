/*
 * Declares no methods, so implementing it imposes no contract at all.
 */
package app.util.function;

public interface ThrowingAction {

}
