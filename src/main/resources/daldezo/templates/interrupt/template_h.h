<#assign guard = api?upper_case + "_H">
/**
 * ${api}.h: SPI master driver for MSSP${model.instanceNumber}, interrupt-driven.
 */

#ifndef ${guard}
#define ${guard}

#include <stdbool.h>
#include <stdint.h>

<#list model.initializers as init>
void ${api}_${init.name}(void);
</#list>

/** Queues up to length bytes to send; returns how many were queued. */
uint16_t ${api}_WriteBlock(const uint8_t *data, uint16_t length);

/** Takes up to length received bytes; returns how many were taken. */
uint16_t ${api}_ReadBlock(uint8_t *data, uint16_t length);

void ${api}_StartStopISR(void);
<#if model.usesInterrupt("BCLI")>
void ${api}_BufferFullISR(void);
</#if>

#endif
