#!/bin/bash
# Prepara o banco (instala e inicia o Firebird se preciso, recria o banco), compila e roda os
# testes sob um display virtual. Roda como root.
set -e
cd "$(dirname "$0")/.."
if ! command -v xvfb-run >/dev/null || ! command -v gcc >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q xvfb gcc
fi
bash scripts/prepara_banco.sh --recriar
xvfb-run -a mvn -B package
