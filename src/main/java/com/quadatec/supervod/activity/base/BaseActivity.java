/*
 * Empty subclass of RoboGuice's RoboActivity that adds no members of its own.
 */
package com.quadatec.supervod.activity.base;

import roboguice.activity.RoboActivity;

public class BaseActivity extends RoboActivity {
}
