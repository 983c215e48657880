/*
 * Shows a form component only on Windows: evaluation unpacks four arguments and sets the
 * component's visibility from the platform check, hiding it elsewhere.
 */
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JCheckBox;

public class I4jScript_Internal_41 extends Script {
    
    private void eval(Context context, FormComponent component, FormEnvironment formEnv, JCheckBox mainFormSource) throws Exception {
        
        component.setVisible(Util.isWindows());
        
    }
    
    // Do not change this method!
    protected Object evaluate(Object[] args) throws Exception {
        // Slot order matters; a wrong type in any slot throws ClassCastException.
        eval((Context)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JCheckBox)args[3]);
        return null;
    }

}
