/*
 * Allows the launcher action only when the installer variable executeLauncherAction is true and
 * the installer is not running unattended, returning the boxed result from evaluate.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_44 extends Script {
    
    private boolean eval(InstallerContext context, InstallAction actionContext) throws Exception {
        // Unattended runs return false even when the variable is true.
        if (context.getBooleanVariable("executeLauncherAction") && !context.isUnattended()) {
	    return true;
        } else {
            return false;
        }
    }
    
    // Do not change this method!
    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }

}
