/*
 * Runs each installer script class with an InstallerContext built from a map of boolean variables
 * and an unattended flag, and checks the boolean it returns or the visibility it leaves on a form
 * component.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InstallerScriptsTest {
    /**
     * Calls evaluate on whichever of the three script classes the argument is, passing the context
     * first and a new InstallAction second; anything that is neither 42 nor 43 is cast to 44.
     */
    private static Object run(Object script, Map<String, Boolean> variables, boolean unattended) throws Exception {
        Object[] args = {new InstallerContext(variables, unattended), new InstallAction()};
        if (script instanceof I4jScript_Internal_42) return ((I4jScript_Internal_42) script).evaluate(args);
        if (script instanceof I4jScript_Internal_43) return ((I4jScript_Internal_43) script).evaluate(args);
        return ((I4jScript_Internal_44) script).evaluate(args);
    }

    @Test
    void componentIsVisibleOnlyOnWindows() throws Exception {
        FormComponent component = new FormComponent();
        new I4jScript_Internal_41().evaluate(new Object[] {new InstallerContext(Map.of(), false), component,
                new FormEnvironment(), new JCheckBox()});
        // The expected value is computed from os.name, so the test holds on every operating
        // system.
        assertEquals(System.getProperty("os.name").startsWith("Windows"), component.isVisible());
    }

    @Test
    void quicklaunchFollowsItsVariable() throws Exception {
        assertEquals(true, run(new I4jScript_Internal_42(), Map.of("createQuicklaunchIconAction", true), false));
        // Setting a different variable leaves the result false, so script 42 reacts only to its
        // own variable.
        assertEquals(false, run(new I4jScript_Internal_42(), Map.of("createDesktopLinkAction", true), false));
    }

    @Test
    void desktopLinkFollowsItsVariable() throws Exception {
        assertEquals(true, run(new I4jScript_Internal_43(), Map.of("createDesktopLinkAction", true), false));
        // A variable missing from the map counts as not set.
        assertEquals(false, run(new I4jScript_Internal_43(), Map.of(), false));
    }

    @Test
    void launcherRunsOnlyWhenSetAndAttended() throws Exception {
        assertEquals(true, run(new I4jScript_Internal_44(), Map.of("executeLauncherAction", true), false));
        // An unattended run gives false even when the variable is true.
        assertEquals(false, run(new I4jScript_Internal_44(), Map.of("executeLauncherAction", true), true));
        assertEquals(false, run(new I4jScript_Internal_44(), Map.of("executeLauncherAction", false), false));
    }
}
