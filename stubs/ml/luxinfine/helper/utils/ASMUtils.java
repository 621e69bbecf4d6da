// Stand-in for the helper library's ASMUtils: the one member that the mod calls.
package ml.luxinfine.helper.utils;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InsnList;

public class ASMUtils {
    public static InsnList createList(AbstractInsnNode... nodes) {
        InsnList list = new InsnList();
        for (AbstractInsnNode node : nodes) {
            list.add(node);
        }
        return list;
    }
}
