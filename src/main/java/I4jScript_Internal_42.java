/*
 * Returns the installer variable createQuicklaunchIconAction as a condition, deciding whether the
 * quick launch icon action runs.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_42 extends Script {
    
    private boolean eval(InstallerContext context, InstallAction actionContext) throws Exception {
        return context.getBooleanVariable("createQuicklaunchIconAction");
    }
    
    // Do not change this method!
    protected Object evaluate(Object[] args) throws Exception {
        // The primitive result is wrapped so evaluate can return it as an Object.
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }

}
