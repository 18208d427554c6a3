// Stand-in for Cobblemon's FloatingState: the model, aspects, pose, age and animations of a GUI model; nothing is drawn.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.entity.PoseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FloatingState {
    private final List<String> activeAnimations = new ArrayList<>();
    private final Map<Object, Object> quirks = new HashMap<>();
    private Set<String> currentAspects = Set.of();
    private Object currentModel;
    private PoseType pose;
    private int age;

    public Object getCurrentModel() { return currentModel; }
    public void setCurrentModel(Object model) { currentModel = model; }
    public void setCurrentAspects(Set<String> aspects) { currentAspects = aspects; }
    /**
     * This only stores the type; Cobblemon looks up the first pose of the current model that suits
     * it.
     */
    public void setPoseToFirstSuitable(PoseType pose) { this.pose = pose; }
    public void updateAge(int age) { this.age = age; }
    public List<String> getActiveAnimations() { return activeAnimations; }
    public Map<Object, Object> getQuirks() { return quirks; }
    public void addFirstAnimation(Set<String> animation) { activeAnimations.addAll(0, animation); }
}
