/*
 * Returns the installer variable createDesktopLinkAction as a condition, deciding whether the
 * desktop link action runs.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_43 extends Script {
    
    private boolean eval(InstallerContext context, InstallAction actionContext) throws Exception {
        return context.getBooleanVariable("createDesktopLinkAction");
    }
    
    // Do not change this method!
    protected Object evaluate(Object[] args) throws Exception {
        // The boolean is boxed so evaluate can hand it back as an Object result.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }

}
