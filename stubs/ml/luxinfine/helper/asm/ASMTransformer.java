// Stand-in for the helper library's ASMTransformer: the members that the mod uses.
package ml.luxinfine.helper.asm;

import ml.luxinfine.helper.utils.objects.ClassAccessor;

import org.objectweb.asm.tree.ClassNode;

public interface ASMTransformer {
    void transform(String name, ClassAccessor classAccessor, ClassNode classNode, Callback callback);

    interface Callback {
        void markModified();
    }
}
