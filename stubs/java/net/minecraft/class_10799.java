// Stand-in for Minecraft's RenderPipelines (intermediary class_10799): the textured-GUI pipeline constant.
package net.minecraft;

public final class class_10799 {
    public record RenderPipeline(String name) {}

    public static final RenderPipeline field_56883 = new RenderPipeline("gui_textured");
}
