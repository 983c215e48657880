/*
 * Turns each command-line argument into either the unattended flag or a named boolean, builds one
 * InstallerContext from them, then runs script 41 against a new form component and scripts 42 to
 * 44 against a shared install action, printing one line per script.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;

import javax.swing.JCheckBox;
import java.util.HashMap;
import java.util.Map;

// Plays the installer's part: builds a context from "name=true|false" arguments and "-unattended",
// then calls each condition script as the installer does and prints its result.
public class InstallerExample {
    public static void main(String[] args) throws Exception {
        Map<String, Boolean> variables = new HashMap<>();
        boolean unattended = false;
        for (String arg : args) {
            if (arg.equals("-unattended")) {
                unattended = true;
            } else {
                String[] pair = arg.split("=", 2);
                // The split stops at the first "=", so "debug" alone becomes true, "debug=TRUE" is
                // true because valueOf ignores case, and "debug=yes" is false; a name given twice
                // keeps its last value.
                variables.put(pair[0], Boolean.valueOf(pair.length > 1 ? pair[1] : "true"));
            }
        }
        InstallerContext context = new InstallerContext(variables, unattended);
        FormComponent component = new FormComponent();
        new I4jScript_Internal_41().evaluate(new Object[] {context, component, new FormEnvironment(), new JCheckBox()});
        System.out.println("I4jScript_Internal_41: component visible = " + component.isVisible());
        // One array serves all three scripts, so each one sees the same context and action object.
        Object[] actionArgs = {context, new InstallAction()};
        System.out.println("I4jScript_Internal_42: " + new I4jScript_Internal_42().evaluate(actionArgs));
        System.out.println("I4jScript_Internal_43: " + new I4jScript_Internal_43().evaluate(actionArgs));
        System.out.println("I4jScript_Internal_44: " + new I4jScript_Internal_44().evaluate(actionArgs));
    }
}
