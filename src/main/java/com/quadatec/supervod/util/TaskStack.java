package com.quadatec.supervod.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Desktop各标签页打开的界面标识栈
 */
public class TaskStack {

	private List<String> stack = new ArrayList<String>();

	public void push(String mark) {
		stack.add(mark);
	}

	/**
	 * 弹出栈顶，空栈时返回null
	 */
	public String pop() {
		return stack.isEmpty() ? null : stack.remove(stack.size() - 1);
	}

	/**
	 * 栈顶，空栈时返回null
	 */
	public String top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public void clear() {
		stack.clear();
	}

	public int size() {
		return stack.size();
	}
}
