/*
 * StrategyContext only ever calls onSuccess and onFailed.
 */
package com.widget.shareplatform.strategy;

/**
 * Stand-in for the social platforms' library (see StrategyContext): the result of a bind or a post.
 */
public interface onShareListener {

	void onSuccess();

	void onFailed(String msg);

	void onException(Exception e);

	void onCancel();
}
