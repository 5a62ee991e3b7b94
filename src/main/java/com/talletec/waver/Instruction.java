package com.talletec.waver;

/**
 * The instruction an InstructionHolder keeps beside its slot number.
 */
class Instruction {
}
