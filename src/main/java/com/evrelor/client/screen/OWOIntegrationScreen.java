/*
 * Builds the main integration screen: a master intensity slider, connection controls, a settings
 * entry and a "Done" footer, all laid out in a two-column grid inside a header/body/footer layout.
 * On init, getMissingSources checks the third-party folder under the mods directory. If anything
 * is missing or outdated, setActiveWidgetsTo greys out every control and a download/update button
 * is added. That button runs Sources.Download in the background, then reopens a fresh screen so
 * the checks run again. The shared OWOIntegrationClient.MASTER_INTENSITY value (0 to 200) is
 * edited live by the slider and saved to the config only when the screen closes.
 */
package com.evrelor.client.screen;

import com.evrelor.OWOIntegration;
import com.evrelor.client.CSharp.CSharpCommunication;
import com.evrelor.client.CSharp.Sources;
import com.evrelor.client.OWOIntegrationClient;
import com.evrelor.client.Tools.IpValidator;
import com.evrelor.client.config.OWOConfigManager;
import com.evrelor.client.screen.Configuration.ConfigurationScreen;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_7845;
import net.minecraft.class_8132;

@Environment(EnvType.CLIENT)
public class OWOIntegrationScreen extends class_437 {
    private final class_437 parent;
    private final class_8132 layout = new class_8132(this);
    public class_357 masterIntensitySlider;
    public class_342 IpTextInputWidget;
    private boolean showIpError = false;

    private class_4185 AutoConnect;
    private class_4185 ScanMyOWO;
    private class_4185 Connect;
    private class_4185 AdvanceConfiguration;
    private class_4185 Disconnect;
    /**
     * Folder whose presence, version and contents decide whether the controls are enabled.
     */
    private final Path OWO_PATH = FabricLoader.getInstance().getGameDir().resolve("mods").resolve("OWO");

    public OWOIntegrationScreen(class_2561 title, class_437 parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        layout.method_57726(this.field_22785, this.field_22793);

        class_7845 gridWidget = new class_7845();
        gridWidget.method_46458().method_46477(4).method_46475(4).method_46467();
        class_7845.class_7939 adder = gridWidget.method_47610(2);

        // The slider works on 0 to 1 while MASTER_INTENSITY runs from 0 to 200, so 100 starts the
        // slider at 0.5.
        double startVal = OWOIntegrationClient.MASTER_INTENSITY / 200.0;
        int intensity = (int) Math.round(OWOIntegrationClient.MASTER_INTENSITY);
        // Only the rounded values 0, 100 and 200 get names. For example, 149.6 rounds to 150 and
        // shows "150%".
        String label = switch (intensity) {
            case 0 -> "OFF";
            case 100 -> "DEFAULT";
            case 200 -> "MAX";
            default -> intensity + "%";
        };

        masterIntensitySlider = new class_357(0, 0, 310, 20, class_2561.method_43470("Master Intensity: " + label), startVal) {
            @Override
            protected void method_25346() {
                // This does the reverse of the start-value mapping: a slider value of 0.75 gives
                // 150, so the label reads "Master Intensity: 150%".
                int intensityVal = (int) Math.round(this.field_22753 * 200.0);
                String msg = switch (intensityVal) {
                    case 0 -> "OFF";
                    case 100 -> "DEFAULT";
                    case 200 -> "MAX";
                    default -> intensityVal + "%";
                };
                this.method_25355(class_2561.method_43470("Master Intensity: " + msg));
            }

            @Override
            protected void method_25344() {
                // The unrounded value is stored, so 0.7531 sets MASTER_INTENSITY to 150.62, while
                // the label shows 151%.
                OWOIntegrationClient.MASTER_INTENSITY = this.field_22753 * 200.0;
            }
        };
        adder.method_47613(masterIntensitySlider, 2);

        AutoConnect = class_4185.method_46430(class_2561.method_43470("Auto Connect"), button -> CSharpCommunication.sendAutoConnect())
                .method_46432(150).method_46431();
        adder.method_47612(AutoConnect);

        ScanMyOWO = class_4185.method_46430(class_2561.method_43470("Scan for MyOWO"), button ->
                field_22787.method_1507(new ScanMyOWOScreen(class_2561.method_43470("Scan for MyOWO"), this))
        ).method_46432(150).method_46431();
        adder.method_47612(ScanMyOWO);

        // The handler reads IpTextInputWidget when the button is clicked, so it can be created
        // before that field is assigned further down.
        Connect = class_4185.method_46430(class_2561.method_43470("Connect"), button ->
        {
            // Only input that isFullyValid accepts is sent. Anything else, the empty field
            // included, means the error should be shown.
            if (!IpValidator.isFullyValid(IpTextInputWidget.method_1882())) {
                showIpError = true;
            } else {
                OWOIntegration.LOGGER.info("Connect with IP address {}", IpTextInputWidget.method_1882());
                CSharpCommunication.sendConnectMessage(IpTextInputWidget.method_1882());
            }
        }).method_46432(150).method_46431();
        adder.method_47612(Connect);

        IpTextInputWidget = new class_342(this.field_22793, 0, 0, 150, 20, class_2561.method_43470(""));
        IpTextInputWidget.method_47404(class_2561.method_43470("Enter IP Address"));

        // Returns null while no error is flagged. After a rejected Connect, it renders the field's
        // text through IpValidator.formatIPv4List instead.
        IpTextInputWidget.method_73210((visible, start) -> {
            if (!showIpError) return null;
            return IpValidator.formatIPv4List(IpTextInputWidget.method_1882()).method_30937();
        });

        // Any edit clears the flag, so the error formatting lasts only until the user types again.
        IpTextInputWidget.method_1863(text -> showIpError = false);
        adder.method_47612(IpTextInputWidget);

        AdvanceConfiguration = class_4185.method_46430(class_2561.method_43470("Advance Configurations"), button -> field_22787.method_1507(new ConfigurationScreen(class_2561.method_43470("Configuration"), this))).method_46432(150).method_46431();
        adder.method_47612(AdvanceConfiguration);

        Disconnect = class_4185.method_46430(class_2561.method_43470("Disconnect"), button -> CSharpCommunication.sendDisconnectMessage()).method_46432(150).method_46431();
        adder.method_47612(Disconnect);


        // Only emptiness is tested here. The returned reason text is not shown to the user.
        String missingReason = getMissingSources();
        if (!missingReason.isEmpty()) {
            // This call must come after every widget has been created, because the method reads
            // all seven fields and guards only the slider for null.
            setActiveWidgetsTo(false);
            boolean folderExists = Files.isDirectory(OWO_PATH);
            String buttonLabel = folderExists ? "Update 3rd Party Sources" : "Download 3rd Party Sources";
            class_4185 sourceButton = class_4185.method_46430(class_2561.method_43470(buttonLabel), button -> {
                // Disabling the button stops a second download from being started while one is
                // running.
                button.field_22763 = false;
                button.method_25355(class_2561.method_43470("Processing..."));

                // The download runs off the render thread. thenRun fires only if Download finishes
                // without throwing, and execute moves the screen swap back onto the client thread.
                // The new instance re-runs getMissingSources, so the controls unlock once the
                // files are present.
                CompletableFuture.runAsync(Sources::Download).thenRun(() -> {
                    field_22787.execute(() -> {
                        field_22787.method_1507(new OWOIntegrationScreen(this.field_22785, this.parent));
                    });
                });
            }).method_46432(310).method_46431();
            adder.method_47613(sourceButton, 2);
        } else {
            setActiveWidgetsTo(true);
        }

        // The grid goes into the body and "Done" into the footer. Each child is registered with
        // the screen before method_48640 positions the layout.
        layout.method_48999(gridWidget);
        layout.method_48996(class_4185.method_46430(class_5244.field_24334, button -> method_25419()).method_46432(200).method_46431());
        layout.method_48206(child -> method_37063(child));
        this.method_48640();
    }

    @Override
    protected void method_48640() {
        layout.method_48222();
    }

    @Override
    public void method_25419() {
        // Closing is the only place the intensity is saved. It is stored divided by 100, so 150 is
        // saved as 1.5.
        SensationManager.compileAll();
        OWOConfigManager.CONFIG.masterIntensity = OWOIntegrationClient.MASTER_INTENSITY / 100.0;
        OWOConfigManager.save();
        field_22787.method_1507(this.parent);
    }

    public void setActiveWidgetsTo(boolean active) {
        // Returns early if init has not run yet and the widgets do not exist.
        if (masterIntensitySlider == null) return;
        masterIntensitySlider.field_22763 = active;
        AutoConnect.field_22763 = active;
        Connect.field_22763 = active;
        Disconnect.field_22763 = active;
        AdvanceConfiguration.field_22763 = active;
        IpTextInputWidget.field_22763 = active;
        ScanMyOWO.field_22763 = active;

        // Disabled controls are drawn at half opacity.
        float alpha = active ? 1.0f : 0.5f;
        masterIntensitySlider.method_25350(alpha);
        AutoConnect.method_25350(alpha);
        Connect.method_25350(alpha);
        Disconnect.method_25350(alpha);
        AdvanceConfiguration.method_25350(alpha);
        IpTextInputWidget.method_25350(alpha);
        ScanMyOWO.method_25350(alpha);
    }

    /**
     * Checks run in order (folder, then version, then each required file), and the first failure
     * returns its reason. An empty string means everything is in place, for example "FILE_MISSING:
     * Config/configurations.json" when only that file is absent.
     */
    public String getMissingSources() {

        if (!Files.isDirectory(OWO_PATH)) {
            return "FOLDER_MISSING";
        }

        if (Sources.needsUpdate()) {
            return "OUTDATED";
        }

        String[] required = {
                "OWOIntegration.exe",
                "Config/configurations.json",
                "Config/AnatomyEditor/anatomy.json",
                "Config/Sensations/sensations_code.json",
                "Config/Sensations/presets/default.json"
        };

        for (String relative : required) {
            Path path = OWO_PATH.resolve(relative);
            if (!Files.isRegularFile(path)) {
                return "FILE_MISSING: " + relative;
            }
        }

        return "";
    }
}
