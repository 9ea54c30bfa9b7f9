/*
 * Drawer action that shows a target fragment through the hosting AbstractDrawerActivity. When a
 * source is set, the target is reparented to it for the switch, and the runnable passed to
 * showFragment restores its earlier parent.
 */
package ch.brivato.android.core.action;

import android.content.Context;

import ch.brivato.android.core.AbstractDrawerActivity;
import ch.brivato.android.core.fragment.AbstractFragment;
import ch.brivato.android.core.util.ContextAware;

public class ActionShowFragment extends ActionAdapter implements ContextAware {
	private Context context;
	private AbstractFragment target;
	private AbstractFragment source;

	public AbstractFragment getSource() {
		return source;
	}

	public void setSource(AbstractFragment source) {
		this.source = source;
	}

	public AbstractFragment getTarget() {
		return target;
	}

	public void setTarget(AbstractFragment target) {
		this.target = target;
	}

	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean execute(Runnable callback, Runnable errorCallback) {
		// Because the target may already have a parent, we have to switch it and set it back.
		final AbstractFragment currentParentFragment = target.getParent();
		// With no source the target keeps its current parent, and the restore sets that same
		// parent again.
		if (source != null)
			target.setParent(source);

		((AbstractDrawerActivity) context).showFragment(target, new Runnable() {
			public void run() {
				target.setParent(currentParentFragment);
			}
		});
		return true;
	}

	@Override
	public boolean isEnabled() {
		// execute casts the context to AbstractDrawerActivity, so the action is enabled only for
		// such a context.
		return (this.context instanceof AbstractDrawerActivity);
	}
}
