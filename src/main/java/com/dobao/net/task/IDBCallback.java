/*
 * A single action with no arguments, run later, as after an ad closes.
 */
package com.dobao.net.task;

public interface IDBCallback {
	void onAction();
}
