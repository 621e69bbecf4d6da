/*
 * Rewrites the bytecode of every method in a class so that its randomness comes from ImproveRandom
 * instead of the JDK sources. Each method gets two passes over its instruction list. The first
 * pass swaps Random allocations together with their matching constructor calls. The second pass
 * redirects static Math.random() calls and sends one-argument Collections.shuffle calls through
 * the two-argument overload. Each change is reported through the callback's markModified, and no
 * state is kept between calls.
 */
package ml.luxinfine.randompatcher;

import java.util.ListIterator;

import ml.luxinfine.helper.asm.ASMTransformer;
import ml.luxinfine.helper.utils.ASMUtils;
import ml.luxinfine.helper.utils.objects.ClassAccessor;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public class RandomPatcherTransformer implements ASMTransformer {
    @Override
    public void transform(String name, ClassAccessor classAccessor, ClassNode classNode, Callback callback) {

        for (MethodNode method : classNode.methods) {
            // Replace "new Random()" / "new Random(long)" with ImproveRandom
            ListIterator<AbstractInsnNode> iterator = method.instructions.iterator();
            while(iterator.hasNext()) {
                AbstractInsnNode insn = iterator.next();
                // The opcode test runs before the cast, so only NEW instructions, which ASM models
                // as TypeInsnNode, are cast. The hasNext test guards the next() call that fetches
                // the expected DUP.
                if (iterator.hasNext() && insn.getOpcode() == Opcodes.NEW && ((TypeInsnNode)insn).desc.equals("java/util/Random")) {
                    AbstractInsnNode dup = iterator.next();
                    if (iterator.hasNext() && dup.getOpcode() == Opcodes.DUP) {
                        // Counts Random allocations started inside this one's constructor
                        // arguments, so each inner constructor is matched to its own NEW first.
                        // For example, new Random(new Random().nextLong()) compiles to NEW, DUP,
                        // NEW, DUP, <init>()V, nextLong, <init>(J)V. The inner NEW raises nested
                        // to 1, the ()V call drops it back to 0, and only the (J)V call is
                        // rewritten.
                        int nested = 0;
                        while (iterator.hasNext()) {
                            AbstractInsnNode candidate = iterator.next();
                            if (candidate.getOpcode() == Opcodes.NEW && ((TypeInsnNode)candidate).desc.equals("java/util/Random")) {
                                nested++;
                            } else if (candidate.getOpcode() == Opcodes.INVOKESPECIAL) {
                                MethodInsnNode invoke = (MethodInsnNode)candidate;
                                if (invoke.owner.equals("java/util/Random") && invoke.name.equals("<init>")
                                        && (invoke.desc.equals("()V") || invoke.desc.equals("(J)V"))) {
                                    if (nested > 0) {
                                        // A Random built in the argument, left as it is.
                                        nested--;
                                        continue;
                                    }
                                    // NEW and its own constructor are swapped together, and only once
                                    // the constructor is found, so the allocated and initialised
                                    // types always match. The descriptor is kept, so ImproveRandom
                                    // needs ()V and (J)V constructors and must be assignable to
                                    // Random.
                                    method.instructions.set(insn, new TypeInsnNode(Opcodes.NEW, "ml/luxinfine/randompatcher/ImproveRandom"));
                                    method.instructions.set(invoke, new MethodInsnNode(Opcodes.INVOKESPECIAL, "ml/luxinfine/randompatcher/ImproveRandom", "<init>", invoke.desc, false));
                                    callback.markModified();
                                    // Ends the constructor search at the match, and the outer scan
                                    // resumes at the instruction after it.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Redirect Math.random() and Collections.shuffle(List) to ImproveRandom
            iterator = method.instructions.iterator();
            while(iterator.hasNext()) {
                AbstractInsnNode insn = iterator.next();
                if (insn.getOpcode() == Opcodes.INVOKESTATIC) {
                    MethodInsnNode invoke = (MethodInsnNode) insn;
                    if (invoke.owner.equals("java/lang/Math") && invoke.name.equals("random") && invoke.desc.equals("()D")) {
                        // Only the no-argument ()D form is matched, and the replacement keeps that
                        // descriptor, so ImproveRandom needs a static random() that returns
                        // double.
                        iterator.set(new MethodInsnNode(Opcodes.INVOKESTATIC, "ml/luxinfine/randompatcher/ImproveRandom", "random", "()D", false));
                        callback.markModified();
                    } else if (invoke.owner.equals("java/util/Collections") && invoke.name.equals("shuffle") && invoke.desc.equals("(Ljava/util/List;)V")) {
                        // The list argument is already on the stack, so pushing the INSTANCE
                        // field, typed as Random, gives the two-argument overload its operands.
                        // The new nodes sit before the cursor and are not scanned again.
                        method.instructions.insertBefore(invoke, ASMUtils.createList(
                                new FieldInsnNode(Opcodes.GETSTATIC, "ml/luxinfine/randompatcher/ImproveRandom", "INSTANCE", "Ljava/util/Random;"),
                                new MethodInsnNode(Opcodes.INVOKESTATIC, "java/util/Collections", "shuffle", "(Ljava/util/List;Ljava/util/Random;)V", false)
                        ));
                        // Drops the original one-argument call, which is the node the iterator
                        // returned last.
                        iterator.remove();
                        callback.markModified();
                    }
                }
            }
        }
    }
}
